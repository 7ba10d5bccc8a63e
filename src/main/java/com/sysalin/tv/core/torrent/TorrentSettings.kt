package com.sysalin.tv.core.torrent

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The device's torrent (P2P) settings; provided by TorrentModule. */
class TorrentSettings(
    private val context: Context,
) {
    private val prefs by lazy { context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }

    private val _settings by lazy { MutableStateFlow(TorrentSettingsData(p2pEnabled = prefs.getBoolean(KEY_P2P_ENABLED, false))) }

    /** The current settings, then each change. */
    val settings: Flow<TorrentSettingsData> get() = _settings.asStateFlow()

    /** Stores the user's P2P consent (or its withdrawal). */
    fun setP2pEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_P2P_ENABLED, enabled).apply()
        _settings.value = _settings.value.copy(p2pEnabled = enabled)
    }

    private companion object {
        const val PREFS_NAME = "torrent_settings"
        const val KEY_P2P_ENABLED = "p2p_enabled"
    }
}

/** A snapshot of the torrent settings. */
data class TorrentSettingsData(
    /** Peer-to-peer streaming is on (the user consented to it). */
    val p2pEnabled: Boolean = false,
)
