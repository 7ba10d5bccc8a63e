/*
 * Keeps the debrid settings screen's state and passes its writes to the data store. settings wraps
 * the data store's flow as a StateFlow started eagerly in viewModelScope, so reading begins as
 * soon as the view model is built, and the value is null until the first emission. Each setter
 * launches one coroutine that hands its argument straight to DebridSettingsDataStore and returns
 * at once. The screen sees a change only when the store's flow emits it back through settings.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.content.Context
import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.remote.api.PremiumizeApi
import com.sysalin.tv.data.remote.api.TorboxApi
import com.sysalin.tv.domain.model.DebridSettings
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The Debrid settings screen (account keys, instant playback, formatting, filters): the profile's
 * api keys, the debrid switch, the stream templates and the cached-only filter, written to
 * [DebridSettingsDataStore].
 */
@HiltViewModel
class DebridSettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val debridSettingsDataStore: DebridSettingsDataStore,
    private val torboxApi: TorboxApi,
    private val premiumizeApi: PremiumizeApi,
) : ViewModel() {
    /** The active profile's debrid settings; null until read. */
    val settings: StateFlow<DebridSettings?> =
        debridSettingsDataStore.settings.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Each call starts its own coroutine in viewModelScope, which cancels it if the view model is
     * cleared before the write finishes.
     */
    fun setEnabled(enabled: Boolean) {
        viewModelScope.launch { debridSettingsDataStore.setEnabled(enabled) }
    }

    /**
     * The key is stored exactly as passed, with no trimming or checks, so an empty string is
     * written like any other value.
     */
    fun setRealDebridApiKey(key: String) {
        viewModelScope.launch { debridSettingsDataStore.setRealDebridApiKey(key) }
    }

    fun setPremiumizeApiKey(key: String) {
        viewModelScope.launch { debridSettingsDataStore.setPremiumizeApiKey(key) }
    }

    fun setTorboxApiKey(key: String) {
        viewModelScope.launch { debridSettingsDataStore.setTorboxApiKey(key) }
    }

    /**
     * Nothing is updated locally: the toggle reflects the new value only after the store emits it
     * back into settings.
     */
    fun setCachedOnly(cachedOnly: Boolean) {
        viewModelScope.launch { debridSettingsDataStore.setCachedOnly(cachedOnly) }
    }

    /**
     * Both templates are stored verbatim; this view model does not parse or check them.
     */
    fun setStreamNameTemplate(template: String) {
        viewModelScope.launch { debridSettingsDataStore.setStreamNameTemplate(template) }
    }

    fun setStreamDescriptionTemplate(template: String) {
        viewModelScope.launch { debridSettingsDataStore.setStreamDescriptionTemplate(template) }
    }
}
