package com.sysalin.tv.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.sysalin.tv.core.profile.ProfileManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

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
    private val json = Json { ignoreUnknownKeys = true }

    /** The active profile's Continue Watching cards as last cached. */
    fun getCachedContinueWatching(): Flow<List<CachedInProgressItem>> =
        cached("continue_watching", ListSerializer(CachedInProgressItem.serializer()))

    /** The active profile's Next Up cards as last cached. */
    fun getCachedNextUp(): Flow<List<CachedNextUpItem>> =
        cached("next_up", ListSerializer(CachedNextUpItem.serializer()))

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> cached(name: String, serializer: KSerializer<List<T>>): Flow<List<T>> =
        profileManager.activeProfileId.flatMapLatest { profileId ->
            dataStore.data.map { prefs ->
                prefs[stringPreferencesKey("${name}_$profileId")]
                    ?.let { runCatching { json.decodeFromString(serializer, it) }.getOrNull() }
                    .orEmpty()
            }
        }

    /** Drops the cache of every profile, e.g. after the metadata language changed. */
    suspend fun clearAll() {
        dataStore.edit { it.clear() }
    }
}
