/*
 * Converts a show episode's season and episode numbers between the addon's numbering and Trakt's.
 * Both directions go through mapping(), which returns a cached MdbListEpisodeMapping or builds one
 * with load() from the addon's episode list and Trakt's season listing. Whenever a needed piece is
 * missing or the lookup fails, the input numbers come back as they are.
 */
package com.sysalin.tv.data.repository

import android.util.Log
import com.sysalin.tv.core.tracking.TrackingExternalIds
import com.sysalin.tv.core.tracking.TrackingMediaKind
import com.sysalin.tv.core.tracking.TrackingMediaReference
import com.sysalin.tv.core.tracking.parseTrackingExternalIds
import com.sysalin.tv.data.mdblist.MdbListEpisodeMapping
import com.sysalin.tv.data.remote.api.TraktApi
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Translates episode numbers between the addon a show came from and Trakt, for shows the two
 * number differently (absolute numbering, split seasons). A show's mapping is loaded once: the
 * addon's episode list against Trakt's seasons.
 */
@Singleton
class TraktEpisodeMappingService @Inject constructor(
    private val api: TraktApi,
    @Suppress("UNUSED_PARAMETER") auth: TraktAuthService,
    private val addonEpisodes: AddonEpisodeListService,
) {
    /**
     * Keyed by content id. It holds only mappings that were built, so a title whose load returned
     * null or threw is tried again on the next call.
     */
    private val mappings = ConcurrentHashMap<String, MdbListEpisodeMapping>()

    /** The reference in Trakt's numbering; unchanged for movies, unknown shows and equal numbering. */
    suspend fun toTraktNumbering(reference: TrackingMediaReference): TrackingMediaReference {
        if (reference.kind == TrackingMediaKind.MOVIE) return reference
        val episode = reference.episode ?: return reference
        val season = episode.season ?: return reference
        val catalog = reference.catalog ?: return reference
        val mapping = mapping(catalog.contentId, reference.ids) ?: return reference
        // The catalog's video id and the episode title go to the lookup along with the numbers. A
        // null entry leaves the reference unchanged.
        val entry = mapping.toTmdb(season, episode.number, catalog.videoId, episode.title) ?: return reference
        if (entry.season == season && entry.episode == episode.number) return reference
        return reference.copy(episode = episode.copy(season = entry.season, number = entry.episode))
    }

    /** Trakt's (season, episode) in the addon's numbering; unchanged when there is nothing to map. */
    suspend fun toAddonNumbering(contentId: String, season: Int, episode: Int): Pair<Int, Int> {
        // The external ids are parsed from the content id itself, because this direction has no
        // reference to take them from.
        val mapping = mapping(contentId, parseTrackingExternalIds(contentId)) ?: return season to episode
        val entry = mapping.toAddon(season, episode) ?: return season to episode
        return entry.season to entry.episode
    }

    private suspend fun mapping(contentId: String, ids: TrackingExternalIds): MdbListEpisodeMapping? {
        mappings[contentId]?.let { return it }
        return try {
            load(contentId, ids)?.also { mappings[contentId] = it }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "episode mapping failed for $contentId", e)
            null
        }
    }

    private suspend fun load(contentId: String, ids: TrackingExternalIds): MdbListEpisodeMapping? {
        val addonList = addonEpisodes.episodes(contentId, "series")
        if (addonList.isEmpty()) return null
        // The Trakt show id is the Trakt id, else the IMDb id, else the Trakt id found by a TMDB
        // search. With none of these there is no mapping.
        val showId = ids.trakt?.toString() ?: ids.imdb ?: ids.tmdb?.let { tmdb ->
            api.searchById("tmdb", tmdb.toString(), "show").body()?.firstOrNull()?.show?.ids?.trakt?.toString()
        } ?: return null
        // Season 0 is skipped and episodes without a number are dropped. A non-success response
        // throws, and mapping() logs it.
        val traktList = api.getShowSeasons(showId).bodyOrThrow()
            .filter { it.number > 0 }
            .flatMap { season ->
                season.episodes.orEmpty().mapNotNull { episode ->
                    EpisodeMappingEntry(season.number, episode.number ?: return@mapNotNull null, episode.title)
                }
            }
        if (traktList.isEmpty()) return null
        // An equal season structure yields the shared Unchanged mapping. That mapping is still
        // cached, so load is not repeated for the title.
        if (hasSameSeasonStructure(addonList, traktList)) return MdbListEpisodeMapping.Unchanged
        return MdbListEpisodeMapping(addonList, traktList)
    }

    private companion object {
        const val TAG = "TraktEpMap"
    }
}
