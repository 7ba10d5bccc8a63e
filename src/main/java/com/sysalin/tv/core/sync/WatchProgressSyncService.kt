/*
 * Converts watch progress between the local store and the backend's sync RPCs. pushToRemote reads
 * all of a profile's stored progress and its pending removals from WatchStateMutationStore, then
 * sends both in one call tagged with this installation's client id. It acknowledges the removals
 * only after that call returns. pullFromRemote checks each remote entry against the local entry
 * with the same watchProgressKey and against any pending removal of that key. RemoteWatchProgress
 * is the wire form, with snake_case field names.
 */
package com.sysalin.tv.core.sync

import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.tracking.TrackingProgressProviderRegistry
import com.sysalin.tv.data.local.TraktSettingsDataStore
import com.sysalin.tv.data.local.WatchProgressPreferences
import com.sysalin.tv.data.local.watchProgressKey
import com.sysalin.tv.domain.model.WatchProgress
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
 * Keeps a profile's watch progress on the account: a push uploads every local entry and the
 * local removals, a pull stores the remote entries that are newer than the local ones. Entries
 * that came from a tracking provider (they carry its item id) stay with that provider and are
 * not uploaded.
 */
@Singleton
class WatchProgressSyncService @Inject constructor(
    private val authManager: AuthManager,
    private val postgrest: Postgrest,
    private val watchProgressPreferences: WatchProgressPreferences,
    private val trackingProviderRegistry: TrackingProgressProviderRegistry,
    private val traktSettingsDataStore: TraktSettingsDataStore,
    private val profileManager: ProfileManager,
    private val syncClientIdentity: SyncClientIdentity,
    private val mutationStore: WatchStateMutationStore,
) {
    /**
     * Without a full account this returns success and sends nothing. Errors from the RPC or from
     * storage become a failed Result through syncResult, while CancellationException still
     * propagates.
     */
    suspend fun pushToRemote(profileId: Int = profileManager.activeProfileId.value): Result<Unit> = syncResult {
        if (!authManager.hasFullAccount()) return@syncResult
        val entries = watchProgressPreferences.observeAllRawProgress(profileId).first()
            .filter { it.trackingProviderItemId == null }
            .map(RemoteWatchProgress::from)
        // This is read before the call so that only these exact key/time pairs get acknowledged. A
        // removal recorded again with a new time while the call runs stays pending.
        val removals = mutationStore.pendingRemovals(profileId, WatchStateMutationStore.Kind.PROGRESS)
        postgrest.syncRpc("sync_push_watch_progress", profileId, syncClientIdentity.currentClientId()) {
            put("p_entries", syncJson.encodeToJsonElement(ListSerializer(RemoteWatchProgress.serializer()), entries))
            put("p_deleted_keys", JsonArray(removals.keys.map(::JsonPrimitive)))
        }
        // This is reached only if syncRpc returned. After a failed call the removals stay pending,
        // and the next push sends them again.
        mutationStore.acknowledgeRemovals(profileId, WatchStateMutationStore.Kind.PROGRESS, removals)
    }

    /** Stores the remote entries newer than the local ones; gives how many were stored. */
    suspend fun pullFromRemote(profileId: Int = profileManager.activeProfileId.value): Result<Int> = syncResult {
        // Unlike the push, a pull without an account is a failure, and StartupSyncService's step
        // logs it.
        if (!authManager.hasFullAccount()) throw NotSignedInException()
        // A blank or null body gives an empty list, so nothing is stored and the result is 0.
        val remote = postgrest.syncPull("sync_pull_watch_progress", profileId, ListSerializer(RemoteWatchProgress.serializer()))
            .orEmpty()
        val local = watchProgressPreferences.observeAllRawProgress(profileId).first()
            .associateBy(::watchProgressKey)
        val removals = mutationStore.pendingRemovals(profileId, WatchStateMutationStore.Kind.PROGRESS)
        var stored = 0
        remote.map { it.toWatchProgress() }.forEach { progress ->
            val key = watchProgressKey(progress)
            val removedAt = removals[key]
            // A removal at or after the remote time wins. If the item was removed at 1_000, a
            // remote lastWatched of 900 is skipped, but 1_100 (watched again elsewhere after the
            // removal) goes on. The removal record itself is not cleared here.
            if (removedAt != null && removedAt >= progress.lastWatched) return@forEach
            val existing = local[key]
            // Only a strictly newer entry is stored; with equal lastWatched the local entry is
            // kept. A remote entry without last_watched decodes as 0, so it is stored only when no
            // local entry has its key.
            if (existing == null || progress.lastWatched > existing.lastWatched) {
                watchProgressPreferences.saveProgress(progress, profileId)
                stored++
            }
        }
        // The number of saved entries becomes the value of the successful Result.
        stored
    }
}

/**
 * The SerialName values match the backend's snake_case fields. Absent fields decode to the
 * defaults below, and encodeDefaults in syncJson sends every field on push.
 */
@Serializable
internal data class RemoteWatchProgress(
    @SerialName("content_id") val contentId: String,
    @SerialName("content_type") val contentType: String,
    val name: String = "",
    val poster: String? = null,
    val backdrop: String? = null,
    val logo: String? = null,
    @SerialName("video_id") val videoId: String = "",
    val season: Int? = null,
    val episode: Int? = null,
    @SerialName("episode_title") val episodeTitle: String? = null,
    val position: Long = 0L,
    val duration: Long = 0L,
    @SerialName("last_watched") val lastWatched: Long = 0L,
    @SerialName("progress_percent") val progressPercent: Float? = null,
) {
    fun toWatchProgress() = WatchProgress(
        contentId = contentId,
        contentType = contentType,
        name = name,
        poster = poster,
        backdrop = backdrop,
        logo = logo,
        videoId = videoId,
        season = season,
        episode = episode,
        episodeTitle = episodeTitle,
        position = position,
        duration = duration,
        lastWatched = lastWatched,
        progressPercent = progressPercent,
    )

    companion object {
        fun from(progress: WatchProgress) = RemoteWatchProgress(
            contentId = progress.contentId,
            contentType = progress.contentType,
            name = progress.name,
            poster = progress.poster,
            backdrop = progress.backdrop,
            logo = progress.logo,
            videoId = progress.videoId,
            season = progress.season,
            episode = progress.episode,
            episodeTitle = progress.episodeTitle,
            position = progress.position,
            duration = progress.duration,
            lastWatched = progress.lastWatched,
            progressPercent = progress.progressPercent,
        )
    }
}
