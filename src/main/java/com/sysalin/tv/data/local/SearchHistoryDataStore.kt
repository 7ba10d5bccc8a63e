/*
 * Keeps the active profile's recent searches as one JSON string array under "queries" in the
 * "search_history" file. The reads and both edits go through the factory's active-profile helpers.
 * Missing or unreadable JSON reads as an empty history.
 */
package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/** Recent searches of the active profile. */
@Singleton
class SearchHistoryDataStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /** Newest first. */
    val recentSearches: Flow<List<String>> = factory.activeProfileData(profileManager, FEATURE)
        .map { prefs -> prefs[QUERIES]?.let { runCatching { Json.decodeFromString<List<String>>(it) }.getOrNull() }.orEmpty() }
        .distinctUntilChanged()

    /** Puts [query] first (once, whatever its case) and keeps at most [max] searches. */
    suspend fun addSearch(query: String, max: Int) = factory.editActiveProfile(profileManager, FEATURE) { prefs ->
        val current = prefs[QUERIES]?.let { runCatching { Json.decodeFromString<List<String>>(it) }.getOrNull() }.orEmpty()
        // With max 3, current ["Dune","Alien","Up"] and query "alien" give ["alien","Dune","Up"]:
        // the new spelling replaces the old. With max 0, an empty list is stored.
        prefs[QUERIES] = Json.encodeToString((listOf(query) + current.filterNot { it.equals(query, true) }).take(max))
    }

    /**
     * Removing the key reads back as an empty history.
     */
    suspend fun clear() = factory.editActiveProfile(profileManager, FEATURE) { it.remove(QUERIES) }

    private companion object {
        const val FEATURE = "search_history"
        val QUERIES = stringPreferencesKey("queries")
    }
}
