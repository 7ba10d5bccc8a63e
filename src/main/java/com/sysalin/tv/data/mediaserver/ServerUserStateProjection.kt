/*
 * Polls each connected media server for recent resume and played items and writes them into the
 * active profile's local watch progress and watched marks. A scope started in init restarts its
 * loop whenever the connections flow emits. Each pass projects every connection in turn and then
 * waits INTERVAL_MS. apply either records a watched mark or saves progress, and progress is saved
 * only when it is newer than the local entry.
 */
package com.sysalin.tv.data.mediaserver

import android.util.Log
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.local.WatchProgressPreferences
import com.sysalin.tv.data.local.WatchedItemsPreferences
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.model.WatchedItem
import com.sysalin.tv.domain.repository.WatchProgressRepository
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Brings what the user watched on the media servers themselves into the app: items started
 * there become progress, items finished there become watched marks. Runs from creation (with
 * the application) whenever the servers change, and every [INTERVAL_MS].
 */
@Singleton
class ServerUserStateProjection @Inject constructor(
    @Suppress("UNUSED_PARAMETER") catalog: ServerCatalog,
    private val repository: ServerRepository,
    private val watchProgressRepository: WatchProgressRepository,
    private val watchProgressPreferences: WatchProgressPreferences,
    private val watchedItemsPreferences: WatchedItemsPreferences,
    private val profileManager: ProfileManager,
) {
    init {
        // The scope is created here and never cancelled, so polling runs as long as this singleton
        // exists.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            // collectLatest cancels the running loop, including a pending delay, when a new
            // connection list arrives, so new servers are projected at once.
            repository.connections.collectLatest { connections ->
                while (true) {
                    // A failing server is caught inside project, so it does not stop the rest of
                    // the pass.
                    connections.forEach { project(it) }
                    delay(INTERVAL_MS)
                }
            }
        }
    }

    /** Projects one server's states for the active profile; a failing server is logged. */
    suspend fun project(connection: ServerConnection) {
        // Read once before the network call, so every state of this call goes to the same profile
        // even if the active profile changes meanwhile.
        val profileId = profileManager.activeProfileId.value
        val states = try {
            repository.call(connection.id) { provider, session -> provider.userStates(session, connection.id, LIMIT) }.orEmpty()
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation from collectLatest is not logged as a server
            // failure.
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Could not read states of ${connection.id}", e)
            return
        }
        states.forEach { state -> apply(connection, state, profileId) }
    }

    private suspend fun apply(connection: ServerConnection, state: ServerUserState, profileId: Int) {
        val itemRef = ServerItemRef(connection.id, state.itemId).encode()
        // An episode takes its series' ref as content id, while a movie uses its own item ref.
        val contentId = state.seriesId?.let { ServerItemRef(connection.id, it).encode() } ?: itemRef
        val isEpisode = state.seriesId != null
        // A state without a last-played time is dropped, because that time is what gets compared
        // with local data.
        val at = state.lastPlayedMs ?: return
        if (state.played) {
            watchedItemsPreferences.markWatched(
                WatchedItem(contentId, if (isEpisode) "series" else "movie", state.seriesName ?: state.name.orEmpty(), state.season, state.episode, at),
                profileId,
            )
            return
        }
        // Unplayed with no position means there is nothing to resume.
        if (state.positionMs <= 0L) return
        val local = watchProgressPreferences.getProgress(contentId, profileId).first()
        // Local progress at the same time or later wins, so newer in-app playback is kept; for
        // example, local 1,000 against server 900 keeps local.
        if (local != null && local.lastWatched >= at) return
        watchProgressRepository.saveProgress(
            WatchProgress(
                contentId = contentId,
                contentType = if (isEpisode) "series" else "movie",
                name = state.seriesName ?: state.name.orEmpty(),
                poster = null,
                backdrop = null,
                logo = null,
                videoId = itemRef,
                season = state.season,
                episode = state.episode,
                episodeTitle = state.name.takeIf { isEpisode },
                position = state.positionMs,
                duration = state.durationMs ?: 0L,
                lastWatched = at,
            ),
            profileId,
        )
    }

    private companion object {
        const val TAG = "ServerUserState"
        /**
         * Passed to userStates, so at most 50 resume and 50 played items are read per server per
         * pass.
         */
        const val LIMIT = 50
        /**
         * 15 × 60,000 = 900,000 ms between passes.
         */
        const val INTERVAL_MS = 15 * 60_000L
    }
}
