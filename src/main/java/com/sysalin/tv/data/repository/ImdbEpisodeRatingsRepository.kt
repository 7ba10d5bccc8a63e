package com.sysalin.tv.data.repository

import com.sysalin.tv.data.remote.api.ImdbTapframeApi
import com.sysalin.tv.data.remote.api.SeriesGraphApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException

/** IMDb ratings of a series' episodes, from [imdbTapframeApi] and [seriesGraphApi]. */
@Singleton
class ImdbEpisodeRatingsRepository @Inject constructor(
    private val imdbTapframeApi: ImdbTapframeApi,
    private val seriesGraphApi: SeriesGraphApi,
) {
    /**
     * The ratings of the series [imdbId]'s episodes (IMDb's, else SeriesGraph's), placed on the
     * addon's [episodes] by [alignEpisodeRatings]; empty when neither service knows the series.
     */
    suspend fun episodeRatings(imdbId: String, episodes: List<AddonEpisodeAirDate>): Map<Pair<Int, Int>, Double> {
        val external = quietly {
            imdbTapframeApi.getEpisodeRatings(imdbId).body()?.episodes?.map { ExternalEpisodeRating(it.season, it.episode, it.airDate, it.rating) }
        } ?: quietly {
            seriesGraphApi.getShow(imdbId).body()?.episodes?.map { ExternalEpisodeRating(it.season, it.episode, it.airDate, it.rating) }
        } ?: return emptyMap()
        return alignEpisodeRatings(episodes, external)
    }

    private suspend fun <T> quietly(block: suspend () -> List<T>?): List<T>? = try {
        block()?.takeIf { it.isNotEmpty() }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }
}
