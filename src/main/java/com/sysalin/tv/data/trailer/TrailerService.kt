package com.sysalin.tv.data.trailer

import com.sysalin.tv.core.tmdb.TMDB_API_KEY
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.data.local.TmdbSettingsDataStore
import com.sysalin.tv.data.local.TrailerSettingsDataStore
import com.sysalin.tv.data.remote.api.TmdbApi
import com.sysalin.tv.data.remote.api.TrailerApi
import com.sysalin.tv.domain.model.MetaTrailer
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException

/** Trailers of titles: found through [trailerApi] and TMDB, played through [inAppYouTubeExtractor]. */
@Singleton
class TrailerService @Inject constructor(
    private val trailerApi: TrailerApi,
    private val tmdbApi: TmdbApi,
    private val inAppYouTubeExtractor: InAppYouTubeExtractor,
    private val tmdbSettingsDataStore: TmdbSettingsDataStore,
    private val tmdbService: TmdbService,
    private val trailerSettingsDataStore: TrailerSettingsDataStore,
) {
    /**
     * The trailers of the title [id] ([type] "movie" or "series"): TMDB's YouTube videos of it,
     * then the trailer service's links. A trailer's source is a YouTube id or a playable url.
     */
    suspend fun trailers(id: String, type: String): List<MetaTrailer> {
        val tmdbId = quietly { tmdbService.ensureTmdbId(id, type)?.toIntOrNull() } ?: return emptyList()
        val tv = type != "movie"
        val language = tmdbSettingsDataStore.settings.value.language
        val videos = quietly {
            (if (tv) tmdbApi.getTvVideos(tmdbId, TMDB_API_KEY, language) else tmdbApi.getMovieVideos(tmdbId, TMDB_API_KEY, language)).body()?.results
        }.orEmpty().filter { it.site == "YouTube" && !it.key.isNullOrBlank() }.map { video ->
            MetaTrailer(video.key!!, video.type?.lowercase(), video.name, video.language, video.official, video.size)
        }
        val links = quietly { trailerApi.getTrailers(if (tv) "tv" else "movie", tmdbId).body()?.trailers }.orEmpty().mapNotNull { link ->
            (link.youtubeId ?: link.url)?.takeIf { it.isNotBlank() }?.let { MetaTrailer(it, link.type, null, link.lang, null, link.quality?.filter(Char::isDigit)?.toIntOrNull()) }
        }
        return (videos + links).distinctBy { it.source }
    }

    /** The urls [trailer] plays from: its own url, or its YouTube video's streams. */
    suspend fun resolve(trailer: MetaTrailer): YouTubeStream? =
        if (trailer.source.startsWith("http")) YouTubeStream(trailer.source) else quietly { inAppYouTubeExtractor.extract(trailer.source) }

    /** The first trailer of the title [id] that resolves, for a preview. */
    suspend fun preview(id: String, type: String): YouTubeStream? = trailers(id, type).firstNotNullOfOrNull { resolve(it) }

    private suspend fun <T> quietly(block: suspend () -> T?): T? = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }
}
