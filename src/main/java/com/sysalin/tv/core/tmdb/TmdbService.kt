package com.sysalin.tv.core.tmdb

import android.util.Log
import com.sysalin.tv.data.remote.api.TmdbApi
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/** The key the TMDB calls carry, as the other TMDB callers of the app spell it. */
internal const val TMDB_API_KEY = "YOUR_TMDB_API_KEY"

/** Maps the ids addons use (IMDb "tt…", "tmdb:…") to TMDB ids, remembering each answer. */
@Singleton
class TmdbService @Inject constructor(
    internal val tmdbApi: TmdbApi,
) {
    private val imdbCache = ConcurrentHashMap<String, Int>()

    /**
     * The TMDB id of the title [id] names, as text: a "tmdb:<id>" id gives its number, an IMDb id
     * is looked up; an episode id ("tt123:1:2") stands for its show. Null when there is none.
     */
    suspend fun ensureTmdbId(id: String, type: String): String? {
        val trimmed = id.trim()
        if (trimmed.startsWith("tmdb:")) {
            return trimmed.removePrefix("tmdb:").substringBefore(':').takeIf { it.toIntOrNull() != null }
        }
        val imdbId = trimmed.substringBefore(':').takeIf { it.startsWith("tt") } ?: return null
        return imdbToTmdb(imdbId, type)?.toString()
    }

    /**
     * The TMDB id of the IMDb title [imdbId]: a movie for type "movie", a TV show otherwise,
     * falling back to the other kind. Null when TMDB knows none or the lookup fails.
     */
    suspend fun imdbToTmdb(imdbId: String, type: String): Int? {
        val isMovie = type.trim().equals("movie", ignoreCase = true)
        val cacheKey = "${if (isMovie) "movie" else "tv"}:$imdbId"
        imdbCache[cacheKey]?.let { return it }
        val found = try {
            val response = tmdbApi.findByExternalId(imdbId, TMDB_API_KEY, "imdb_id")
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                Log.w(TAG, "TMDB find $imdbId: HTTP ${response.code()}")
                null
            } else {
                val movie = body.movieResults?.firstOrNull()?.id
                val tv = body.tvResults?.firstOrNull()?.id
                if (isMovie) movie ?: tv else tv ?: movie
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "TMDB find $imdbId failed: ${e.message}")
            null
        }
        found?.let { imdbCache[cacheKey] = it }
        return found
    }

    private companion object {
        const val TAG = "TmdbService"
    }
}
