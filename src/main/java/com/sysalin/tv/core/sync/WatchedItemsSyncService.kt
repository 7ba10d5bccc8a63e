/*
 * Converts watched marks between WatchedItemsPreferences and the backend's sync RPCs. It follows
 * the same pattern as the watch progress sync: a push sends all marks plus the pending unmarks
 * from WatchStateMutationStore, then acknowledges those unmarks, while a pull only adds marks.
 * Both read the marks through itemsOf, which fails the call when the given profile is no longer
 * the active one. watchedItemKey gives the key that ties together a mark, its removal record and
 * its remote copy.
 */
package com.sysalin.tv.core.sync

import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.tracking.TrackingProgressProviderRegistry
import com.sysalin.tv.data.local.TraktSettingsDataStore
import com.sysalin.tv.data.local.WatchedItemsPreferences
import com.sysalin.tv.domain.model.WatchedItem
import io.github.jan.supabase.postgrest.Postgrest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.put

/**
 * Keeps a profile's watched marks on the account: a push uploads the marks and the local
 * unmarks, a pull adds the remote marks this device does not have (unless unmarked here later).
 */
@Singleton
class WatchedItemsSyncService @Inject constructor(
    private val authManager: AuthManager,
    private val postgrest: Postgrest,
    private val watchedItemsPreferences: WatchedItemsPreferences,
    private val trackingProviderRegistry: TrackingProgressProviderRegistry,
    private val traktSettingsDataStore: TraktSettingsDataStore,
    private val profileManager: ProfileManager,
    private val syncClientIdentity: SyncClientIdentity,
    private val mutationStore: WatchStateMutationStore,
) {
    suspend fun pushToRemote(profileId: Int = profileManager.activeProfileId.value): Result<Unit> = syncResult {
        if (!authManager.hasFullAccount()) return@syncResult
        // itemsOf throws when profileId is not the active profile. syncResult turns that into a
        // failed Result before any RPC is made.
        val items = itemsOf(profileId).map(RemoteWatchedItem::from)
        val removals = mutationStore.pendingRemovals(profileId, WatchStateMutationStore.Kind.WATCHED)
        postgrest.syncRpc("sync_push_watched_items", profileId, syncClientIdentity.currentClientId()) {
            put("p_items", syncJson.encodeToJsonElement(ListSerializer(RemoteWatchedItem.serializer()), items))
            put("p_deleted_keys", JsonArray(removals.keys.map(::JsonPrimitive)))
        }
        mutationStore.acknowledgeRemovals(profileId, WatchStateMutationStore.Kind.WATCHED, removals)
    }

    /** Adds the remote marks missing here; gives how many were added. */
    suspend fun pullFromRemote(profileId: Int = profileManager.activeProfileId.value): Result<Int> = syncResult {
        if (!authManager.hasFullAccount()) throw NotSignedInException()
        val remote = postgrest.syncPull("sync_pull_watched_items", profileId, ListSerializer(RemoteWatchedItem.serializer()))
            .orEmpty()
        val localKeys = itemsOf(profileId).map(::watchedItemKey).toSet()
        val removals = mutationStore.pendingRemovals(profileId, WatchStateMutationStore.Kind.WATCHED)
        var added = 0
        remote.map { it.toWatchedItem() }.forEach { item ->
            val key = watchedItemKey(item)
            // A mark that is already present is left as it is, even if the remote watchedAt
            // differs. The pull never updates or removes marks.
            if (key in localKeys) return@forEach
            val removedAt = removals[key]
            // The rule is the same as for progress. If the title was unmarked here at 2_000, a
            // remote mark with watchedAt 1_500 is skipped and one with 2_500 is added.
            if (removedAt != null && removedAt >= item.watchedAt) return@forEach
            watchedItemsPreferences.markWatched(item, profileId)
            added++
        }
        added
    }

    /** The marks of [profileId]; the store reads only the active profile's. */
    private suspend fun itemsOf(profileId: Int): List<WatchedItem> {
        // Failing here keeps the active profile's marks from being pushed under another profile's
        // id, or compared against another profile's remote marks.
        check(profileId == profileManager.activeProfileId.value) { "Profile $profileId is no longer active" }
        return watchedItemsPreferences.allItems.first()
    }
}

/** "contentId" for a title, "contentId:season:episode" for an episode. */
internal fun watchedItemKey(item: WatchedItem): String =
    if (item.season == null && item.episode == null) {
        // A season or an episode alone still takes the episode form. Season 2 with episode null
        // gives "x:2:0", and season 2 with episode 5 gives "x:2:5".
        item.contentId
    } else {
        "${item.contentId}:${item.season ?: 0}:${item.episode ?: 0}"
    }

@Serializable
internal data class RemoteWatchedItem(
    @SerialName("content_id") val contentId: String,
    @SerialName("content_type") val contentType: String,
    val title: String = "",
    val season: Int? = null,
    val episode: Int? = null,
    @SerialName("watched_at") val watchedAt: Long = 0L,
) {
    /**
     * Arguments go by position, so both this and from depend on the parameter order of
     * WatchedItem's constructor.
     */
    fun toWatchedItem() = WatchedItem(contentId, contentType, title, season, episode, watchedAt)

    companion object {
        fun from(item: WatchedItem) =
            RemoteWatchedItem(item.contentId, item.contentType, item.title, item.season, item.episode, item.watchedAt)
    }
}
