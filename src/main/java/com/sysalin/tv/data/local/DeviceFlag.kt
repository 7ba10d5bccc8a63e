package com.sysalin.tv.data.local

import android.content.SharedPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * An on/off choice of this device under [key] in shared preferences, read when first asked for and
 * then followed as a flow. A new value is written at once (commit), so a restart right after it
 * reads the new value.
 */
internal class DeviceFlag(private val prefs: () -> SharedPreferences, private val key: String, default: Boolean) {
    private val state by lazy { MutableStateFlow(prefs().getBoolean(key, default)) }

    val flow: Flow<Boolean> get() = state.asStateFlow()

    val value: Boolean get() = state.value

    fun set(enabled: Boolean) {
        prefs().edit().putBoolean(key, enabled).commit()
        state.value = enabled
    }
}
