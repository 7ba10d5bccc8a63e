/*
 * Exposes the stored AnimeSkip client id as a StateFlow and saves edits into the data store. Reads
 * start eagerly in viewModelScope, and each write is launched in that same scope.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.data.local.AnimeSkipSettingsDataStore
import com.sysalin.tv.data.remote.api.AnimeSkipApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The AnimeSkip section: the client id the skip-interval lookups send.
 */
@HiltViewModel
class AnimeSkipSettingsViewModel @Inject constructor(
    private val animeSkipSettingsDataStore: AnimeSkipSettingsDataStore,
    private val animeSkipApi: AnimeSkipApi,
) : ViewModel() {
    /** The stored client id; null until read. */
    val clientId: StateFlow<String?> = animeSkipSettingsDataStore.clientId.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * The field calls this on every keystroke, so each character launches its own write. Any write
     * still running is cancelled when viewModelScope ends.
     */
    fun setClientId(clientId: String) {
        viewModelScope.launch { animeSkipSettingsDataStore.setClientId(clientId) }
    }
}
