/*
 * Exposes the tracking source chosen for the active profile to the settings screen and passes a
 * new choice on to TrackingSourceController. The controller's source flow is collected eagerly in
 * viewModelScope. It therefore holds a value from creation on, starting as null (local progress)
 * until the controller emits.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.tracking.TrackingProviderId
import com.sysalin.tv.core.tracking.TrackingSourceController
import com.sysalin.tv.data.local.TraktAuthDataStore
import com.sysalin.tv.data.local.TraktSettingsDataStore
import com.sysalin.tv.data.mdblist.MdbListAuthStore
import com.sysalin.tv.data.simkl.SimklAuthRepository
import com.sysalin.tv.data.simkl.SimklSyncRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The tracking section: which service the active profile's progress and watched state come from. */
@HiltViewModel
class TrackingSettingsViewModel @Inject constructor(
    private val trackingSourceController: TrackingSourceController,
    private val traktSettingsDataStore: TraktSettingsDataStore,
    private val simklSyncRepository: SimklSyncRepository,
    private val traktAuthDataStore: TraktAuthDataStore,
    private val simklAuthRepository: SimklAuthRepository,
    private val mdbListAuthStore: MdbListAuthStore,
    private val profileManager: ProfileManager,
) : ViewModel() {

    /** Null is local progress. */
    val source: StateFlow<TrackingProviderId?> = trackingSourceController.source
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Passing null chooses local progress. The call returns at once, and the screen sees the new
     * choice only when the controller's source flow emits it.
     */
    fun selectSource(source: TrackingProviderId?) {
        // The change runs in viewModelScope, so it is cancelled if the view model is cleared
        // before it finishes.
        viewModelScope.launch { trackingSourceController.selectSource(source) }
    }
}
