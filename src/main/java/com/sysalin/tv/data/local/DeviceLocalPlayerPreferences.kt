package com.sysalin.tv.data.local

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Player settings that belong to this device rather than to a profile. */
@Singleton
class DeviceLocalPlayerPreferences @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val prefs by lazy { context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }

    private val _transparentLetterbox by lazy { MutableStateFlow(prefs.getBoolean(KEY_TRANSPARENT_LETTERBOX, false)) }

    /** The letterbox bars are drawn transparent instead of black. */
    val transparentLetterbox: Flow<Boolean> get() = _transparentLetterbox.asStateFlow()

    fun setTransparentLetterbox(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_TRANSPARENT_LETTERBOX, enabled).apply()
        _transparentLetterbox.value = enabled
    }

    private companion object {
        const val PREFS_NAME = "device_local_player"
        const val KEY_TRANSPARENT_LETTERBOX = "transparent_letterbox"
    }
}
