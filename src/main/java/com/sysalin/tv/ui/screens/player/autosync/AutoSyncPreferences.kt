/*
 * Keeps the three auto-sync settings in state flows that start at defaults (on, zero tolerance,
 * not aggressive), so readers get a value at once. ensureLoaded then lays whatever was saved over
 * them, once per process. Each setter changes its flow first and then persists the new value, so
 * observers see the change before the write finishes.
 */
package com.sysalin.tv.ui.screens.player.autosync

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The subtitle auto-sync settings (shared preferences "autosync"), kept in memory so the player
 * reads them without waiting. [ensureLoaded] reads the saved values once per process.
 */
object AutoSyncPreferences {
    private const val PREFS = "autosync"
    private const val KEY_ENABLED = "enabled"
    private const val KEY_TOLERANCE_MS = "sync_tolerance_ms"
    private const val KEY_AGGRESSIVE = "aggressive_mode"

    /** Offsets (ms) the tolerance can take; 0 means off. */
    val syncToleranceOptionsMs: List<Int> = listOf(0, 50, 100, 150, 200, 300, 500, 750, 1000)

    private val _enabled = MutableStateFlow(true)
    val enabled: StateFlow<Boolean> = _enabled.asStateFlow()

    private val _syncToleranceMs = MutableStateFlow(0)
    val syncToleranceMs: StateFlow<Int> = _syncToleranceMs.asStateFlow()

    private val _aggressiveMode = MutableStateFlow(false)
    val aggressiveMode: StateFlow<Boolean> = _aggressiveMode.asStateFlow()

    @Volatile
    private var loaded = false

    /**
     * The check is done twice. The volatile flag skips the lock once loading is done, and the
     * second check inside the lock stops two first callers from both reading the file.
     */
    fun ensureLoaded(context: Context) {
        if (loaded) return
        synchronized(this) {
            if (loaded) return
            val prefs = prefs(context)
            // The flow's current value is the fallback, so a key that was never saved keeps the
            // in-memory default.
            _enabled.value = prefs.getBoolean(KEY_ENABLED, _enabled.value)
            _syncToleranceMs.value = prefs.getInt(KEY_TOLERANCE_MS, _syncToleranceMs.value)
            _aggressiveMode.value = prefs.getBoolean(KEY_AGGRESSIVE, _aggressiveMode.value)
            // Set last, so a thread that sees it true also sees the loaded values.
            loaded = true
        }
    }

    fun setEnabled(context: Context, value: Boolean) {
        _enabled.value = value
        prefs(context).edit().putBoolean(KEY_ENABLED, value).apply()
    }

    fun setSyncToleranceMs(context: Context, value: Int) {
        _syncToleranceMs.value = value
        prefs(context).edit().putInt(KEY_TOLERANCE_MS, value).apply()
    }

    fun setAggressiveMode(context: Context, value: Boolean) {
        _aggressiveMode.value = value
        prefs(context).edit().putBoolean(KEY_AGGRESSIVE, value).apply()
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
