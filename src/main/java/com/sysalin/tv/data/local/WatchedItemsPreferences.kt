/*
 * Keeps, per profile, a JSON list of watched marks and a string set of pending provider mark keys
 * in the watched_items store. The active-profile flows switch to the new profile's file through
 * flatMapLatest, dropping the old subscription; the other methods take an explicit profileId.
 * Every write decodes the whole list, filters out entries equal in contentId, season and episode,
 * and re-encodes it inside one DataStore edit. items appends the library's titles as marks with
 * watchedAt 0 and isLibrary true; these are never stored here.
 */
package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.domain.model.WatchedItem
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Titles and episodes each profile marked or finished watching, and the pending provider marks:
 * content or video ids marked locally that a tracking provider has not reported back yet.
 */
@Singleton
class WatchedItemsPreferences @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /**
     * Decodes again on every change of the profile's file, including changes to the pending marks
     * alone; distinctUntilChanged then drops lists that are equal to the last one.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val allItems: Flow<List<WatchedItem>> =
        profileManager.activeProfileId.flatMapLatest { profileId ->
            factory.get(profileId, FEATURE).data.map { decodeItems(it[ITEMS_JSON]) }
        }.distinctUntilChanged()

    /**
     * Built here with the same factory and profileManager rather than injected.
     */
    private val library = LibraryPreferences(factory, profileManager)
    /**
     * Set to true only by initialize; nothing here resets it when the profile changes.
     */
    private val loaded = MutableStateFlow(false)

    /** True once [initialize] has read the active profile's marks. */
    val isLoaded: StateFlow<Boolean> = loaded.asStateFlow()

    /** The active profile's marks, then the titles of its own library ([WatchedItem.isLibrary]). */
    val items: Flow<List<WatchedItem>> = combine(allItems, library.localLibrary) { marks, entries ->
        marks + entries.map { WatchedItem(it.id, it.type, it.name, watchedAt = 0L, isLibrary = true) }
    }

    /** Reads the active profile's marks once, so that a reader before any screen finds them loaded. */
    suspend fun initialize() {
        // Suspends until the active profile's file has been read and decoded; the value itself is
        // discarded.
        allItems.first()
        // Set after the read, so a true isLoaded means allItems has already produced a list.
        loaded.value = true
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    val pendingProviderMarks: Flow<Set<String>> =
        profileManager.activeProfileId.flatMapLatest(::observePendingProviderMarks)

    /**
     * An absent key gives an empty set.
     */
    fun observePendingProviderMarks(profileId: Int): Flow<Set<String>> =
        factory.get(profileId, FEATURE).data
            .map { it[PENDING_PROVIDER_MARKS].orEmpty() }
            .distinctUntilChanged()

    /** A title check (season and episode null) matches only the title's own mark. */
    fun isWatched(contentId: String, season: Int?, episode: Int?): Flow<Boolean> =
        allItems
            .map { items -> items.any { it.contentId == contentId && it.season == season && it.episode == episode } }
            .distinctUntilChanged()

    /** Replaces an earlier mark of the same title or episode. */
    suspend fun markWatched(item: WatchedItem, profileId: Int = profileManager.activeProfileId.value) {
        factory.get(profileId, FEATURE).edit { prefs ->
            val others = decodeItems(prefs[ITEMS_JSON]).filterNot {
                // Season and episode must match exactly, nulls included: marking ("tt1", 1, 2)
                // twice keeps one entry, while marking ("tt1", null, null) leaves that episode
                // mark in place.
                it.contentId == item.contentId && it.season == item.season && it.episode == item.episode
            }
            // The new mark goes to the end, so the list keeps the order of marking, not of
            // watchedAt.
            prefs[ITEMS_JSON] = encodeItems(others + item)
        }
    }

    suspend fun unmarkWatched(
        contentId: String,
        season: Int?,
        episode: Int?,
        profileId: Int = profileManager.activeProfileId.value,
    ) {
        factory.get(profileId, FEATURE).edit { prefs ->
            prefs[ITEMS_JSON] = encodeItems(
                decodeItems(prefs[ITEMS_JSON]).filterNot {
                    // A title unmark (both null) removes only the title's own mark, not its
                    // episodes.
                    it.contentId == contentId && it.season == season && it.episode == episode
                }
            )
        }
    }

    suspend fun addPendingProviderMarks(markKeys: Set<String>, profileId: Int) {
        // Set union: keys already pending stay once.
        factory.get(profileId, FEATURE).edit { prefs ->
            prefs[PENDING_PROVIDER_MARKS] = prefs[PENDING_PROVIDER_MARKS].orEmpty() + markKeys
        }
    }

    /** The provider now reports these marks itself, so they are no longer pending. */
    suspend fun acknowledgePendingProviderMarks(markKeys: Set<String>, profileId: Int) {
        // Set difference: keys that are not pending are ignored, and an empty set is stored rather
        // than the key being removed.
        factory.get(profileId, FEATURE).edit { prefs ->
            prefs[PENDING_PROVIDER_MARKS] = prefs[PENDING_PROVIDER_MARKS].orEmpty() - markKeys
        }
    }

    private companion object {
        const val FEATURE = "watched_items"
        val ITEMS_JSON: Preferences.Key<String> = stringPreferencesKey("items_json")
        val PENDING_PROVIDER_MARKS: Preferences.Key<Set<String>> = stringSetPreferencesKey("pending_provider_marks")

        val json = Json { ignoreUnknownKeys = true }

        /**
         * A null, empty or unparseable string gives an empty list.
         */
        fun decodeItems(raw: String?): List<WatchedItem> {
            if (raw.isNullOrEmpty()) return emptyList()
            return try {
                json.decodeFromString<List<StoredWatchedItem>>(raw).map { it.toWatchedItem() }
            } catch (e: SerializationException) {
                emptyList()
            } catch (e: IllegalArgumentException) {
                emptyList()
            }
        }

        /**
         * isLibrary is not written, so decoding rebuilds each item without it.
         */
        fun encodeItems(items: List<WatchedItem>): String =
            json.encodeToString(items.map { StoredWatchedItem(it.contentId, it.contentType, it.title, it.season, it.episode, it.watchedAt) })
    }
}

/**
 * Defaults let entries missing optional fields still decode, and ignoreUnknownKeys drops extra
 * fields.
 */
@Serializable
private data class StoredWatchedItem(
    val contentId: String,
    val contentType: String,
    val title: String = "",
    val season: Int? = null,
    val episode: Int? = null,
    val watchedAt: Long = 0L,
) {
    fun toWatchedItem() = WatchedItem(contentId, contentType, title, season, episode, watchedAt)
}
