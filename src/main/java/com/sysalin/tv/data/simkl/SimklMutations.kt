/*
 * Builds JSON request bodies for Simkl's sync endpoints and posts them: history additions, history
 * removals and list moves. Each public call builds a body and hands it to send. send posts the
 * body, reads the per-type counts from the reply and then runs a manual refresh of
 * SimklSyncRepository, so the local snapshot follows the change before the call returns.
 * SimklTrackingHistoryWriter sits in front of the history calls. It forwards them only for the
 * active profile while that profile is signed in, and otherwise reports zero changes without
 * making a request.
 */
package com.sysalin.tv.data.simkl

import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.tracking.TrackingExternalIds
import com.sysalin.tv.core.tracking.TrackingHistoryItem
import com.sysalin.tv.core.tracking.TrackingHistoryWriter
import com.sysalin.tv.core.tracking.TrackingMediaKind
import com.sysalin.tv.core.tracking.TrackingMediaReference
import com.sysalin.tv.core.tracking.TrackingMutationResult
import com.sysalin.tv.core.tracking.TrackingProviderId
import com.sysalin.tv.core.tracking.TrackingRefreshIntent
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** {"simkl":…,"imdb":…,…} with the ids Simkl takes. */
internal fun JsonObjectBuilder.putSimklIds(ids: TrackingExternalIds) {
    // Each id is written only when it is set, so a reference that carries none of them produces
    // "ids": {}.
    putJsonObject("ids") {
        ids.simkl?.let { put("simkl", it) }
        ids.imdb?.let { put("imdb", it) }
        ids.tmdb?.let { put("tmdb", it) }
        ids.tvdb?.let { put("tvdb", it) }
        ids.mal?.let { put("mal", it) }
        ids.anidb?.let { put("anidb", it) }
        ids.anilist?.let { put("anilist", it) }
        ids.kitsu?.let { put("kitsu", it) }
    }
}

/** Changes the account's history and lists on Simkl, then syncs the snapshot. */
@Singleton
class SimklMutationService @Inject constructor(
    private val apiClient: SimklApiClient,
    private val syncRepository: SimklSyncRepository,
) {
    /** Each title or episode with its watched time. */
    suspend fun addToHistory(items: List<TrackingHistoryItem>): TrackingMutationResult {
        // Items whose ids are empty are dropped first. If none remain, no request is sent and no
        // refresh runs, and the result counts zero.
        val usable = items.filterNot { it.media.ids.isEmpty }
        if (usable.isEmpty()) return TrackingMutationResult(0)
        // Each media reference is paired with its watch time formatted as Simkl UTC text. The
        // applied count is read from the reply's "added" object.
        return send("/sync/history", historyBody(usable.map { it.media to formatSimklUtc(it.watchedAt) }), "added")
    }

    suspend fun removeFromHistory(items: List<TrackingMediaReference>): TrackingMutationResult {
        val usable = items.filterNot { it.ids.isEmpty }
        if (usable.isEmpty()) return TrackingMutationResult(0)
        // Removals pair each reference with a null time, so historyBody writes no watched_at. The
        // count comes from the "deleted" object.
        return send("/sync/history/remove", historyBody(usable.map { it to null }), "deleted")
    }

    /** Moves a movie or show to one of the user's lists ("plantowatch", "watching", …). */
    suspend fun addToList(ids: TrackingExternalIds, isMovie: Boolean, status: SimklListStatus) {
        // The body for a movie looks like {"movies":[{"to":<wireValue>,"ids":{…}}]}; shows use the
        // "shows" key instead. The result of send is not returned, but the refresh inside send
        // still runs.
        val body = buildJsonObject {
            putJsonArray(if (isMovie) "movies" else "shows") {
                add(buildJsonObject {
                    put("to", status.wireValue)
                    putSimklIds(ids)
                })
            }
        }
        send("/sync/add-to-list", body, "added")
    }

    /**
     * Every post goes through here, and its result is always followed by a full repository
     * refresh.
     */
    private suspend fun send(path: String, body: JsonObject, countKey: String): TrackingMutationResult {
        val response = apiClient.execute(SimklApiRequest(SimklHttpMethod.POST, path, body.toString()))
        // A reply that is not JSON, or not a JSON object, becomes null instead of throwing, so
        // both counts then fall to zero.
        val reply = runCatching { SimklApiSyncRemote.json.parseToJsonElement(response.body) as? JsonObject }.getOrNull()
        // Adds up the numeric values under countKey. For example,
        // {"added":{"movies":1,"episodes":3}} gives 4. Values that are not integers count as 0.
        val applied = (reply?.get(countKey) as? JsonObject)?.values?.sumOf { (it as? JsonPrimitive)?.intOrNull ?: 0 } ?: 0
        // Counts the entries in every array under "not_found". For example,
        // {"movies":[m],"shows":[a,b]} gives 3.
        val notFound = (reply?.get("not_found") as? JsonObject)?.values?.sumOf { (it as? JsonArray)?.size ?: 0 } ?: 0
        // The refresh runs even when nothing was applied, and it is awaited before the counts are
        // returned.
        syncRepository.refresh(TrackingRefreshIntent.MANUAL)
        return TrackingMutationResult(applied, notFound)
    }

    /**
     * Movies become one object each. Shows are grouped by their ids, so that all episodes of one
     * show share a single object. Items whose kind is neither MOVIE nor SHOW appear in neither
     * array.
     */
    private fun historyBody(items: List<Pair<TrackingMediaReference, String?>>): JsonObject = buildJsonObject {
        putJsonArray("movies") {
            items.filter { it.first.kind == TrackingMediaKind.MOVIE }.forEach { (media, at) ->
                add(buildJsonObject {
                    putSimklIds(media.ids)
                    at?.let { put("watched_at", it) }
                })
            }
        }
        putJsonArray("shows") {
            // Grouping relies on equality of TrackingExternalIds. Two references to the same show
            // whose id sets differ end up as separate show objects.
            items.filter { it.first.kind == TrackingMediaKind.SHOW }.groupBy { it.first.ids }.forEach { (ids, group) ->
                add(buildJsonObject {
                    putSimklIds(ids)
                    val episodes = group.filter { it.first.episode != null }
                    // If no item in the group names an episode, the whole show is sent, using the
                    // first item's time. If at least one item names an episode, the items without
                    // an episode are left out.
                    if (episodes.isEmpty()) {
                        group.first().second?.let { put("watched_at", it) }
                    } else {
                        put("seasons", buildJsonArray {
                            // Episodes are grouped under their season number, and a missing season
                            // counts as 1. For example, the pairs (1,3), (1,4) and (2,1) give
                            // seasons [{number:1, episodes:[3,4]}, {number:2, episodes:[1]}].
                            episodes.groupBy { it.first.episode?.season ?: 1 }.forEach { (season, inSeason) ->
                                add(buildJsonObject {
                                    put("number", season)
                                    put("episodes", buildJsonArray {
                                        inSeason.forEach { (media, at) ->
                                            add(buildJsonObject {
                                                // The episode cannot be null here, because episodes
                                                // keeps only items that have one.
                                                put("number", media.episode!!.number)
                                                at?.let { put("watched_at", it) }
                                            })
                                        }
                                    })
                                })
                            }
                        })
                    }
                })
            }
        }
    }
}

/** History writes for the active profile while it is signed in to Simkl. */
@Singleton
class SimklTrackingHistoryWriter @Inject constructor(
    private val mutationService: SimklMutationService,
    private val syncRepository: SimklSyncRepository,
    private val profileManager: ProfileManager,
) : TrackingHistoryWriter {
    /**
     * Identifies this writer as the Simkl one among the TrackingHistoryWriter implementations.
     */
    override val providerId: TrackingProviderId = TrackingProviderId.SIMKL

    override suspend fun addToHistory(profileId: Int, items: List<TrackingHistoryItem>): TrackingMutationResult {
        // Writes for an inactive or signed-out profile are reported as zero applied. They are
        // neither sent nor kept for later.
        if (!accepts(profileId)) return TrackingMutationResult(0)
        return mutationService.addToHistory(items)
    }

    override suspend fun removeFromHistory(profileId: Int, items: List<TrackingMediaReference>): TrackingMutationResult {
        if (!accepts(profileId)) return TrackingMutationResult(0)
        return mutationService.removeFromHistory(items)
    }

    /**
     * Both conditions are read at call time. The profile must equal the currently active profile
     * id, and the auth state must be signed in.
     */
    private fun accepts(profileId: Int): Boolean =
        profileId == profileManager.activeProfileId.value && syncRepository.isSignedIn()
}
