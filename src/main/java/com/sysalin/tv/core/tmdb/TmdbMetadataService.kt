package com.sysalin.tv.core.tmdb

import android.util.Log
import com.sysalin.tv.data.remote.api.TmdbApi
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/** TMDB metadata of titles, in the profile's language, remembered per title and language. */
@Singleton
class TmdbMetadataService @Inject constructor(
    private val tmdbApi: TmdbApi,
    private val tmdbService: TmdbService,
) {
    private val seriesNames = ConcurrentHashMap<String, String>()

    /** The name TMDB gives the TV show [tmdbId] in [language]; null when unknown or on failure. */
    suspend fun seriesName(tmdbId: Int, language: String): String? {
        val key = "$tmdbId:$language"
        seriesNames[key]?.let { return it }
        val name = try {
            tmdbApi.getTvDetails(tmdbId, TMDB_API_KEY, language).body()?.name?.takeIf { it.isNotBlank() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("TmdbMetadataService", "TMDB tv/$tmdbId failed: ${e.message}")
            null
        }
        name?.let { seriesNames[key] = it }
        return name
    }
}
