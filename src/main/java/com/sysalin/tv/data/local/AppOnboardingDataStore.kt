/*
 * Keeps one device-wide flag in its own app_onboarding preferences file, not in any profile:
 * whether the sign-in QR was shown on first launch. Reading goes through a flow that starts as
 * false, and writing replaces the flag.
 */
package com.sysalin.tv.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * The preferencesDataStore delegate keeps one DataStore per file name for the process; a corrupt
 * file is replaced by empty preferences, which reads as the QR not yet seen.
 */
private val Context.appOnboardingDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "app_onboarding",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)

/** First-launch onboarding state of the device. */
@Singleton
class AppOnboardingDataStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val dataStore = context.appOnboardingDataStore

    /** Whether the sign-in QR was shown on first launch; false until set. */
    val hasSeenAuthQrOnFirstLaunch: Flow<Boolean> = dataStore.data
        .map { it[HAS_SEEN_AUTH_QR_ON_FIRST_LAUNCH] ?: false }
        .distinctUntilChanged()

    suspend fun setHasSeenAuthQrOnFirstLaunch(seen: Boolean) {
        dataStore.edit { it[HAS_SEEN_AUTH_QR_ON_FIRST_LAUNCH] = seen }
    }

    private companion object {
        val HAS_SEEN_AUTH_QR_ON_FIRST_LAUNCH = booleanPreferencesKey("has_seen_auth_qr_on_first_launch")
    }
}
