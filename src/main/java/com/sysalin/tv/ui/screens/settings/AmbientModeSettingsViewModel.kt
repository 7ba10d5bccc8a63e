/*
 * Feeds the ambient-mode settings screen by merging stored settings with catalogs derived from
 * enabled installed addons into one state flow, while each setter writes to the data store in a
 * coroutine. Setters never touch uiState, so a change shows up only once the store's settings flow
 * emits it.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.data.local.AmbientModeDataStore
import com.sysalin.tv.domain.model.enabledAddons
import com.sysalin.tv.domain.repository.AddonRepository
import com.sysalin.tv.ui.screens.ambient.ambientCatalogs
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class AmbientModeSettingsViewModel @Inject constructor(
    private val dataStore: AmbientModeDataStore,
    addonRepository: AddonRepository
) : ViewModel() {

    /**
     * combine waits for a first value from both sources, so collectors see the empty default until
     * then; the upstream stays collected for 5 seconds after the last subscriber leaves.
     */
    val uiState: StateFlow<AmbientModeSettingsUiState> = combine(
        dataStore.settings,
        addonRepository.getInstalledAddons().map { installed ->
            installed.enabledAddons().ambientCatalogs()
        }
    ) { settings, catalogs ->
        AmbientModeSettingsUiState(settings, catalogs)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AmbientModeSettingsUiState())

    fun setEnabled(enabled: Boolean) {
        viewModelScope.launch { dataStore.setEnabled(enabled) }
    }

    fun setTimeoutMinutes(minutes: Int) {
        viewModelScope.launch { dataStore.setTimeoutMinutes(minutes) }
    }

    fun setCatalogKeys(keys: List<String>) {
        viewModelScope.launch { dataStore.setCatalogKeys(keys) }
    }
}
