package com.sysalin.tv.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import com.sysalin.tv.core.profile.ProfileManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

private val Context.continueWatchingEnrichmentDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "continue_watching_enrichment",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)

/**
 * Metadata fetched to dress Continue Watching and Next Up cards, kept for every profile in one
 * file so cards show at once on the next start.
 */
@Singleton
class ContinueWatchingEnrichmentCache @Inject constructor(
    @ApplicationContext context: Context,
    private val profileManager: ProfileManager,
) {
    private val dataStore = context.continueWatchingEnrichmentDataStore

    /** Drops the cache of every profile, e.g. after the metadata language changed. */
    suspend fun clearAll() {
        dataStore.edit { it.clear() }
    }
}
