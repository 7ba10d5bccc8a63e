package com.sysalin.tv.data.repository

import android.util.Log
import com.sysalin.tv.core.tmdb.TMDB_API_KEY
import com.sysalin.tv.data.remote.api.TmdbApi
import java.util.concurrent.CancellationException

/**
 * Where an episode counted on across a show's seasons falls in the show's own numbering, for a
 * show named by its TVDB id. TMDB indexes shows by their TVDB id and lists their seasons.
 */
class TvdbEpisodeRepository(private val tmdbApi: TmdbApi) {

    /** [year] is when the episode's season first aired; it and [seasonNumber] are null when unknown. */
    data class TvdbEpisode(val year: Int?, val seasonNumber: Int?, val episodeNumber: Int)

    /**
     * Episode [absoluteNumber] of the show [tvdbId], counted through seasons 1, 2, … (specials
     * left out). Where the show or the episode is not found, [fallbackEpisode] comes back without
     * a season.
     */
    suspend fun resolveEpisode(tvdbId: String, absoluteNumber: Int, fallbackEpisode: Int): TvdbEpisode {
        val unknown = TvdbEpisode(year = null, seasonNumber = null, episodeNumber = fallbackEpisode)
        val seasons = try {
            val showId = tmdbApi.findByExternalId(tvdbId, TMDB_API_KEY, "tvdb_id").body()?.tvResults?.firstOrNull()?.id
                ?: return unknown
            tmdbApi.getTvDetails(showId, TMDB_API_KEY).body()?.seasons.orEmpty()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "TVDB show $tvdbId not found: ${e.message}")
            return unknown
        }
        var before = 0
        for (season in seasons.filter { (it.seasonNumber ?: 0) > 0 }.sortedBy { it.seasonNumber }) {
            val count = season.episodeCount ?: return unknown
            if (absoluteNumber <= before + count) {
                return TvdbEpisode(season.airDate?.take(4)?.toIntOrNull(), season.seasonNumber, absoluteNumber - before)
            }
            before += count
        }
        return unknown
    }

    private companion object {
        const val TAG = "TvdbEpisodeRepository"
    }
}
