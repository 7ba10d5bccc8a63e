package com.sysalin.tv.data.local

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Player settings that belong to this device rather than to a profile. */
@Singleton
class DeviceLocalPlayerPreferences @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val prefs by lazy { context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }

    private val _transparentLetterbox = DeviceFlag({ prefs }, KEY_TRANSPARENT_LETTERBOX, false)

    private val _playerStatsHudEnabled = DeviceFlag({ prefs }, KEY_PLAYER_STATS_HUD, false)

    private val _releaseDecoderOnBackground = DeviceFlag({ prefs }, KEY_RELEASE_DECODER_ON_BACKGROUND, false)

    /** The player's aspect mode on this device (an AspectMode name; none stored gives null). */
    val aspectMode: Flow<String?> get() = flow { emit(prefs.getString(KEY_ASPECT_MODE, null)) }

    /** The player lets its decoders go while the app is in the background. */
    val releaseDecoderOnBackground: Flow<Boolean> get() = _releaseDecoderOnBackground.flow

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
        const val KEY_ASPECT_MODE = "aspect_mode"
        const val KEY_RELEASE_DECODER_ON_BACKGROUND = "release_decoder_on_background"
    }
}
