/*
 * Provides one app-wide Preferences DataStore named "member_access" through a Context delegate, so
 * each injection of this singleton reads and writes the same store.
 */
package com.sysalin.tv.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

// A corrupted file is replaced with empty preferences.
val Context.memberAccessDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "member_access",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)

/** Holds the device's member-access file ([memberAccessDataStore]) for MemberAccessRepository. */
@Singleton
class MemberAccessDataStore @Inject constructor(
    @ApplicationContext context: Context,
) {
    // Reading the extension property reuses the delegate's single instance; opening a second
    // DataStore on the same file in one process fails at runtime.
    internal val dataStore: DataStore<Preferences> = context.memberAccessDataStore
}
