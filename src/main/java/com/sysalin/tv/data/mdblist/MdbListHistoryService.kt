/*
 * Turns tracking-history writes into MDBList history requests and keeps the local sync snapshot in
 * step with them. The writer accepts only the profile that is MDBList's current scope and signed
 * in, loads sync data, maps each item into MDBList numbering and then a mutation target, and drops
 * items that cannot be mapped. The service runs each write inside sync.write for the WATCHED
 * bucket: it posts a body built by historyBody, decodes the applied and not-found counts, and
 * returns the updated snapshot paired with that result. The new snapshot is built only after the
 * post returns.
 */
package com.sysalin.tv.data.mdblist

import com.sysalin.tv.core.tracking.TrackingHistoryItem
import com.sysalin.tv.core.tracking.TrackingHistoryWriter
import com.sysalin.tv.core.tracking.TrackingMediaReference
import com.sysalin.tv.core.tracking.TrackingMutationResult
import com.sysalin.tv.core.tracking.TrackingProviderId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/** Adds to and removes from the account's watched history, and the snapshot with it. */
@Singleton
class MdbListHistoryService @Inject constructor(
    private val api: MdbListApiClient,
    private val sync: MdbListSyncRepository,
) {
    /** Each target with its watched time (epoch ms). */
    suspend fun add(scope: MdbListAuthScope, targets: List<Pair<MdbListMutationTarget, Long>>): TrackingMutationResult {
        // No request is sent for an empty list; the result reports zero applied.
        if (targets.isEmpty()) return TrackingMutationResult(0)
        return sync.write(scope, setOf(MdbListSyncBucket.WATCHED)) { snapshot ->
            val body = historyBody(targets.map { (target, at) -> target to formatMdbListTimestamp(at) })
            val result = decodeResult(api.post("/sync/history", body.toString(), scope), "added")
            // Whole-show targets add no local record; movie and episode targets become records
            // stamped with the same formatted time that was sent.
            val records = targets.filter { (target, _) -> target.type != MdbListItemType.SHOW }.map { (target, at) ->
                MdbListWatchedRecord(target.type, target.media, formatMdbListTimestamp(at), target.season, target.episode)
            }
            // Re-adding an item at the same time keeps one record, while a different time keeps
            // both. Playback sessions matching any added target are removed.
            val watched = (snapshot.watched + records).distinctBy { it.key to it.watchedAt }
            snapshot.copy(
                watched = watched,
                playback = snapshot.playback.filterNot { session -> targets.any { it.first.matches(session) } },
            ) to result
        }
    }

    suspend fun remove(scope: MdbListAuthScope, targets: List<MdbListMutationTarget>): TrackingMutationResult {
        if (targets.isEmpty()) return TrackingMutationResult(0)
        return sync.write(scope, setOf(MdbListSyncBucket.WATCHED)) { snapshot ->
            val body = historyBody(targets.map { it to null })
            val result = decodeResult(api.post("/sync/history/remove", body.toString(), scope), "deleted")
            // Movie and episode records go by exact key; a SHOW target also removes every EPISODE
            // record whose ids share any alias with the show, so removing a show clears all its
            // episodes locally.
            val keys = targets.map { mdbListRecordKey(it.type, it.media, it.season, it.episode) }.toSet()
            val showAliases = targets.filter { it.type == MdbListItemType.SHOW }.flatMap { it.media.ids.aliases() }.toSet()
            snapshot.copy(
                watched = snapshot.watched.filterNot { record ->
                    record.key in keys || (record.type == MdbListItemType.EPISODE && record.media.ids.aliases().any { it in showAliases })
                },
            ) to result
        }
    }

    /**
     * {"movies":[{"ids":…,"watched_at":…}],"shows":[{"ids":…,"seasons":[{"number":1,"episodes":
     * [{"number":2,"watched_at":…}]}]}]}; a show without an episode stands for all of it.
     */
    private fun historyBody(targets: List<Pair<MdbListMutationTarget, String?>>): JsonObject = buildJsonObject {
        // Episodes and shows are grouped by their sorted, comma-joined aliases, so ids given in
        // any order land in one entry; targets naming the same show with different id sets form
        // separate groups.
        val movies = targets.filter { it.first.type == MdbListItemType.MOVIE }
        val shows = targets.filter { it.first.type != MdbListItemType.MOVIE }
            .groupBy { it.first.media.ids.aliases().sorted().joinToString(",") }
        putJsonArray("movies") {
            movies.forEach { (target, at) -> add(mediaObject(target.media, at)) }
        }
        putJsonArray("shows") {
            shows.values.forEach { group ->
                val show = group.first().first
                val episodes = group.filter { it.first.type == MdbListItemType.EPISODE }
                // A group holding episodes sends only those, so a SHOW target in the same group is
                // not sent on its own.
                if (episodes.isEmpty()) {
                    add(mediaObject(show.media, group.first().second))
                } else {
                    add(buildJsonObject {
                        put("ids", idsObject(show.media.ids))
                        put("seasons", buildJsonArray {
                            episodes.groupBy { it.first.season }.forEach { (season, inSeason) ->
                                add(buildJsonObject {
                                    put("number", season)
                                    put("episodes", buildJsonArray {
                                        inSeason.forEach { (target, at) ->
                                            add(buildJsonObject {
                                                put("number", target.episode)
                                                // Removal bodies pass a null time, so watched_at is
                                                // left out.
                                                at?.let { put("watched_at", it) }
                                            })
                                        }
                                    })
                                })
                            }
                        })
                    })
                }
            }
        }
    }

    private fun mediaObject(media: MdbListMedia, at: String?): JsonObject = buildJsonObject {
        put("ids", idsObject(media.ids))
        at?.let { put("watched_at", it) }
    }

    /**
     * Only the ids that are present are written; an object with none comes out empty.
     */
    private fun idsObject(ids: MdbListIds): JsonObject = buildJsonObject {
        ids.imdb?.let { put("imdb", it) }
        ids.tmdb?.let { put("tmdb", it) }
        ids.tvdb?.let { put("tvdb", it) }
        ids.trakt?.let { put("trakt", it) }
    }

    /** {"added":{"movies":1,"episodes":2},"not_found":{"movies":[…],…}} */
    private fun decodeResult(response: MdbListHttpResponse, countKey: String): TrackingMutationResult {
        // All integer counts under countKey are summed, as {"movies":1,"episodes":2} gives 3;
        // not_found sums array lengths, so [a] and [b,c] give 3. Non-integer entries count as 0.
        val body = objectValue(response.body.mdbListResponseElement())
        val counts = body[countKey] as? JsonObject
        val applied = counts?.values?.sumOf { (it as? JsonPrimitive)?.intOrNull ?: 0 } ?: 0
        val notFound = (body["not_found"] as? JsonObject)?.values?.sumOf { (it as? JsonArray)?.size ?: 0 } ?: 0
        return TrackingMutationResult(applied, notFound)
    }
}

/** History writes for the profile signed in to MDBList, in MDBList's (TMDB's) episode numbering. */
@Singleton
class MdbListTrackingHistoryWriter @Inject constructor(
    private val sync: MdbListSyncRepository,
    private val service: MdbListHistoryService,
    private val episodeMappings: MdbListEpisodeMappingService,
) : TrackingHistoryWriter {
    override val providerId: TrackingProviderId = TrackingProviderId.MDBLIST

    /**
     * Returns zero applied without a request when the profile is not the signed-in current scope.
     */
    override suspend fun addToHistory(profileId: Int, items: List<TrackingHistoryItem>): TrackingMutationResult {
        val scope = signedInScope(profileId) ?: return TrackingMutationResult(0)
        val targets = items.mapNotNull { item -> target(item.media)?.let { it to item.watchedAt } }
        return service.add(scope, targets)
    }

    override suspend fun removeFromHistory(profileId: Int, items: List<TrackingMediaReference>): TrackingMutationResult {
        val scope = signedInScope(profileId) ?: return TrackingMutationResult(0)
        return service.remove(scope, items.mapNotNull { target(it) })
    }

    /**
     * ensureLoaded runs before the scope is used, so target() can read the projection and snapshot
     * for it.
     */
    private suspend fun signedInScope(profileId: Int): MdbListAuthScope? {
        val scope = sync.currentScope()
        if (scope.profileId != profileId || !sync.isSignedIn(scope)) return null
        sync.ensureLoaded()
        return scope
    }

    private suspend fun target(media: TrackingMediaReference): MdbListMutationTarget? {
        // The shared empty projection is matched by identity and treated as none, and an unloaded
        // snapshot is replaced by an empty one.
        val projection = sync.currentProjection().takeUnless { it === MdbListProgressProjection.empty }
        val mapped = episodeMappings.toMdbListNumbering(media, projection?.mediaIndex)
        return (sync.currentSnapshot() ?: MdbListSyncSnapshot()).mutationTarget(mapped, projection)
    }
}
