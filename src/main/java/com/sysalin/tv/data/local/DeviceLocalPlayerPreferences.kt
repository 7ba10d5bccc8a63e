package com.sysalin.tv.data.local

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/** Player settings that belong to this device rather than to a profile. */
@Singleton
class DeviceLocalPlayerPreferences @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val prefs by lazy { context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }

    private val _transparentLetterbox = DeviceFlag({ prefs }, KEY_TRANSPARENT_LETTERBOX, false)

    private val _playerStatsHudEnabled = DeviceFlag({ prefs }, KEY_PLAYER_STATS_HUD, false)

    /** The letterbox bars are drawn transparent instead of black. */
    val transparentLetterbox: Flow<Boolean> get() = _transparentLetterbox.flow

    fun setTransparentLetterbox(enabled: Boolean) = _transparentLetterbox.set(enabled)

    /** The player shows its playback stats read-out (PlayerDebugStatsOverlay). */
    val playerStatsHudEnabled: Flow<Boolean> get() = _playerStatsHudEnabled.flow

    fun setPlayerStatsHudEnabled(enabled: Boolean) = _playerStatsHudEnabled.set(enabled)

    private companion object {
        const val PREFS_NAME = "device_local_player"
        const val KEY_TRANSPARENT_LETTERBOX = "transparent_letterbox"
        const val KEY_PLAYER_STATS_HUD = "player_stats_hud"
    }
}
