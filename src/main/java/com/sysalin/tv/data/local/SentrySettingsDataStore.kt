/*
 * Keeps one device-wide boolean, crash-reporting consent, under "enabled" in the "sentry_settings"
 * shared preferences through DeviceFlag, defaulting to false.
 */
package com.sysalin.tv.data.local

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/** Crash-reporting consent of the device. */
@Singleton
class SentrySettingsDataStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * A lambda is passed rather than the preferences, so getSharedPreferences runs only when
     * DeviceFlag invokes it.
     */
    private val consent = DeviceFlag({ context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }, KEY_ENABLED, false)

    /** Crash reports may be sent (Sentry). */
    val enabled: Flow<Boolean> get() = consent.flow

    fun setEnabled(enabled: Boolean) = consent.set(enabled)

    private companion object {
        const val PREFS_NAME = "sentry_settings"
        const val KEY_ENABLED = "enabled"
    }
}
