package com.sysalin.tv.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

private val Context.authSessionNoticeDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "auth_session_notice",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)

/** The one pending sign-out notice of the device, kept until the UI has shown it. */
@Singleton
class AuthSessionNoticeDataStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val dataStore = context.authSessionNoticeDataStore

    /** Null while nothing is pending; an unknown stored name counts as nothing. */
    val pendingNotice: Flow<StartupAuthNotice?> = dataStore.data
        .map { prefs -> prefs[PENDING_NOTICE]?.let { raw -> StartupAuthNotice.entries.firstOrNull { it.name == raw } } }
        .distinctUntilChanged()

    suspend fun setPendingNotice(notice: StartupAuthNotice) {
        dataStore.edit { it[PENDING_NOTICE] = notice.name }
    }

    /** Clears the notice only if it is still the pending one. */
    suspend fun consumeNotice(notice: StartupAuthNotice) {
        dataStore.edit { prefs -> if (prefs[PENDING_NOTICE] == notice.name) prefs.remove(PENDING_NOTICE) }
    }

    private companion object {
        val PENDING_NOTICE = stringPreferencesKey("pending_notice")
    }
}
