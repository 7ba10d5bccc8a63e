package com.sysalin.tv.data.repository

import android.util.Log
import com.sysalin.tv.data.simkl.SimklApiConfiguration
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Cross-references anime ids through Simkl's public lookup: a MAL, Kitsu, AniList or IMDb id to
 * the ids of the other services, and anime episode numbers to TVDB season/episode. Needs only the
 * app's client id, no user session. Answers (also misses) are kept for the app's lifetime.
 */
@Singleton
class SimklIdResolver @Inject constructor(
    private val okHttpClient: OkHttpClient,
    private val simklConfig: SimklApiConfiguration,
) {
    /** The ids Simkl holds for one title; [type] is Simkl's ("anime", "tv" or "movie"). */
    data class ResolvedIds(
        val mal: String?,
        val imdb: String?,
        val anilist: String?,
        val tvdbShowId: String?,
        val simklId: Long,
        val type: String,
    )

    /** One anime episode and where TVDB numbers it. */
    data class EpisodeMapping(
        val animeEpisode: Int,
        val tvdbSeason: Int?,
        val tvdbEpisode: Int?,
    )

    private val json = Json { ignoreUnknownKeys = true }
    private val idCache = ConcurrentHashMap<String, List<ResolvedIds>>()
    private val episodeCache = ConcurrentHashMap<Long, List<EpisodeMapping>>()

    /** The ids of the title [id] names on [source] ("mal", "kitsu", "anilist", "imdb", ...). */
    suspend fun resolveIds(source: String, id: String): ResolvedIds? =
        resolveCandidates(source, id).firstOrNull()

    /**
     * The ids of the anime an IMDb episode belongs to. A show Simkl splits into several anime
     * entries (one per cour) shares one IMDb id: the entry whose episodes TVDB numbers as
     * [season]/[episode] wins, else the first.
     */
    suspend fun resolveIdsForImdbEpisode(imdbId: String, season: Int, episode: Int): ResolvedIds? {
        val candidates = resolveCandidates("imdb", imdbId)
        if (candidates.size <= 1) return candidates.firstOrNull()
        return candidates.firstOrNull { ids ->
            getEpisodeMapping(ids.simklId, ids.type).any { it.tvdbSeason == season && it.tvdbEpisode == episode }
        } ?: candidates.first()
    }

    /** TVDB's (season, episode) for anime episode [episode] of the title [id] names on [source]. */
    suspend fun resolveEpisodeTvdb(source: String, id: String, episode: Int): Pair<Int, Int>? {
        val ids = resolveIds(source, id) ?: return null
        val mapping = getEpisodeMapping(ids.simklId, ids.type).firstOrNull { it.animeEpisode == episode }
            ?: return null
        val tvdbSeason = mapping.tvdbSeason ?: return null
        val tvdbEpisode = mapping.tvdbEpisode ?: return null
        return tvdbSeason to tvdbEpisode
    }

    /** The episode list of an anime with TVDB numbering; empty for other types or on failure. */
    suspend fun getEpisodeMapping(simklId: Long, type: String): List<EpisodeMapping> {
        if (!type.equals("anime", ignoreCase = true)) return emptyList()
        episodeCache[simklId]?.let { return it }
        val body = get("anime/episodes/$simklId", mapOf("extended" to "full")) ?: return emptyList()
        val mappings = (body as? JsonArray).orEmpty().mapNotNull { element ->
            val obj = element as? JsonObject ?: return@mapNotNull null
            if (obj.text("type")?.equals("special", ignoreCase = true) == true) return@mapNotNull null
            val number = obj.int("episode") ?: return@mapNotNull null
            val tvdb = obj["tvdb"] as? JsonObject
            EpisodeMapping(number, tvdb?.int("season"), tvdb?.int("episode"))
        }
        episodeCache[simklId] = mappings
        return mappings
    }

    private suspend fun resolveCandidates(source: String, id: String): List<ResolvedIds> {
        val key = "$source:$id"
        idCache[key]?.let { return it }
        // A failed request is not cached, so a later lookup tries again.
        val found = get("search/id", mapOf(source to id)) as? JsonArray ?: return emptyList()
        val candidates = found.mapNotNull { element ->
            val obj = element as? JsonObject ?: return@mapNotNull null
            val type = obj.text("type") ?: return@mapNotNull null
            val simklId = (obj["ids"] as? JsonObject)?.long("simkl") ?: return@mapNotNull null
            details(simklId, type)
        }
        // Kept unless every summary request failed.
        if (candidates.isNotEmpty() || found.isEmpty()) idCache[key] = candidates
        return candidates
    }

    /** The full id set of one Simkl title, from its summary. */
    private suspend fun details(simklId: Long, type: String): ResolvedIds? {
        val path = when (type.lowercase()) {
            "anime" -> "anime"
            "movie" -> "movies"
            else -> "tv"
        }
        val body = get("$path/$simklId", emptyMap()) as? JsonObject ?: return null
        val ids = body["ids"] as? JsonObject ?: return null
        return ResolvedIds(
            mal = ids.text("mal"),
            imdb = ids.text("imdb"),
            anilist = ids.text("anilist"),
            tvdbShowId = ids.text("tvdb"),
            simklId = simklId,
            type = type,
        )
    }

    /** GET [path] under the configured base url; null on any failure. */
    private suspend fun get(path: String, query: Map<String, String>): JsonElement? = withContext(Dispatchers.IO) {
        try {
            val url = simklConfig.baseUrl.trimEnd('/').plus("/").plus(path).toHttpUrl().newBuilder().apply {
                query.forEach { (name, value) -> addQueryParameter(name, value) }
                addQueryParameter("client_id", simklConfig.clientId)
            }.build()
            val request = Request.Builder()
                .url(url)
                .header("simkl-api-key", simklConfig.clientId)
                .build()
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext null
                val text = response.body?.string().orEmpty()
                if (text.isBlank()) null else json.parseToJsonElement(text)
            }
        } catch (e: IOException) {
            Log.w(TAG, "Simkl lookup $path failed: ${e.message}")
            null
        } catch (e: IllegalArgumentException) {
            // A malformed url or reply.
            Log.w(TAG, "Simkl lookup $path unusable: ${e.message}")
            null
        }
    }

    private fun JsonObject.text(name: String): String? =
        (this[name] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() && it != "null" }

    private fun JsonObject.int(name: String): Int? =
        (this[name] as? JsonPrimitive)?.let { it.intOrNull ?: it.contentOrNull?.toIntOrNull() }

    private fun JsonObject.long(name: String): Long? =
        (this[name] as? JsonPrimitive)?.let { it.longOrNull ?: it.contentOrNull?.toLongOrNull() }

    private companion object {
        const val TAG = "SimklIdResolver"
    }
}
