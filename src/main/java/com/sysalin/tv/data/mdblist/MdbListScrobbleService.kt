/*
 * Sends playback progress and clear requests to the MDBList API and folds the results into the
 * locally synced snapshot. Both paths make their remote call inside a sync.write block that names
 * the buckets it touches, and each block returns the next snapshot. scrobble resolves a mutation
 * target from the event's media, posts clamped progress, decodes a receipt and applies it to the
 * snapshot. clear first finds the matching playback sessions and then runs one write per session.
 */
package com.sysalin.tv.data.mdblist

import com.sysalin.tv.core.tracking.TrackingScrobbleAction
import com.sysalin.tv.core.tracking.TrackingScrobbleEvent
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MdbListScrobbleService @Inject constructor(
    private val api: MdbListApiClient,
    private val sync: MdbListSyncRepository,
) {
    suspend fun scrobble(
        scope: MdbListAuthScope,
        action: TrackingScrobbleAction,
        event: TrackingScrobbleEvent,
    ) {
        // Non-finite progress (NaN or infinity), or media without ids that MDBList can use, ends
        // the call before any sync write.
        if (!event.progressPercent.isFinite() || event.media.ids.toMdbListIds() == null) {
            return
        }
        sync.write(scope, setOf(
            MdbListSyncBucket.WATCHED,
            MdbListSyncBucket.PLAYBACK,
        )) { snapshot ->
            val projection = sync.currentProjection().takeUnless { it === MdbListProgressProjection.empty }
            val target = snapshot.mutationTarget(event.media, projection)
                ?: return@write snapshot to Unit
            // Show-level targets are skipped, and each early return hands the snapshot back
            // unchanged.
            if (target.type == MdbListItemType.SHOW) {
                return@write snapshot to Unit
            }
            if (!target.scrobbleCoordinatesResolved) {
                return@write snapshot to Unit
            }

            val path = "/scrobble/${action.wireValue}"
            // Progress is clamped before sending, so 140.0 goes out as 100.0 and -5.0 as 0.0.
            val body = target.scrobbleBody(event.progressPercent.coerceIn(0.0, 100.0))
            val response = api.post(path, body.toString(), scope)
            val receipt = decodeMdbListScrobbleReceipt(
                response,
                target,
                action,
                System.currentTimeMillis(),
            )
            applyScrobble(snapshot, receipt, projection?.mediaIndex) to Unit
        }
    }

    suspend fun clear(
        scope: MdbListAuthScope,
        contentId: String,
        season: Int?,
        episode: Int?,
    ) {
        sync.ensureLoaded()
        // Season and episode narrow the match only when both are given; if either is null, every
        // session whose aliases contain contentId is cleared.
        val targets = sync.currentSnapshot()?.playback.orEmpty()
            .filter { session ->
                session.media.ids.aliases().contains(contentId) &&
                    (season == null || episode == null || (session.season == season && session.episode == episode))
            }
        targets.forEach { session ->
            sync.write(scope, setOf(MdbListSyncBucket.PLAYBACK)) { snapshot ->
                val target = MdbListMutationTarget(
                    session.type,
                    session.media,
                    session.season,
                    session.episode,
                )
                try {
                    val response = api.post("/scrobble/clear", target.scrobbleBody().toString(), scope)
                    val envelope = objectValue(response.body.mdbListResponseElement())
                    // A reply without action "clear" or without a deleted flag is thrown as a
                    // decoding error from the write block.
                    if (envelope.text("action") != "clear" || envelope.flag("deleted") == null) {
                        throw MdbListDecodingException()
                    }
                } catch (error: MdbListApiException) {
                    // A session that no longer exists remotely (404) is treated as already cleared.
                    if (error.status != 404) {
                        throw error
                    }
                }
                // Matching local sessions are dropped only after the remote clear succeeded or
                // returned 404.
                val updated = snapshot.copy(playback = snapshot.playback.filterNot { target.matches(it) })
                updated to Unit
            }
        }
    }
}
