/*
 * Exposes the stored experience mode as a load state and writes changes back to
 * ExperienceModeDataStore. experienceMode starts as Loading and is shared eagerly in
 * viewModelScope. Inside flow, the store's values pass to SettingsExperienceModeCollector, which
 * is given the outer flow's collector. A value set through setExperienceMode reaches screens only
 * through that same flow.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.data.local.ExperienceModeDataStore
import com.sysalin.tv.domain.model.ExperienceMode
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The experience mode (simple or full settings) until it is read, then each value. */
sealed interface ExperienceModeLoadState {
    /**
     * This is the initial value before the store emits; screens treat it as not yet known.
     */
    data object Loading : ExperienceModeLoadState
    data class Loaded(val mode: ExperienceMode) : ExperienceModeLoadState
}

@HiltViewModel
class ExperienceModeSettingsViewModel @Inject constructor(
    private val experienceModeDataStore: ExperienceModeDataStore,
) : ViewModel() {

    val experienceMode: StateFlow<ExperienceModeLoadState> =
        flow { experienceModeDataStore.experienceMode.collect(SettingsExperienceModeCollector(this)) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, ExperienceModeLoadState.Loading)

    fun setExperienceMode(mode: ExperienceMode) {
        viewModelScope.launch { experienceModeDataStore.setExperienceMode(mode) }
    }
}
