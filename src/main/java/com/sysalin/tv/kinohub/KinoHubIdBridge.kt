package com.sysalin.tv.kinohub

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Maps TMDB ids (plain, or composite episode ids carrying a season/episode tail)
 * to IMDb ids via TMDB's external_ids endpoint. Every failure path returns null,
 * so the caller keeps the original id.
 */
object KinoHubIdBridge {
    const val IMDB_PROBE = ""

    /** Negative cache: ids that CONFIRMED no IMDb mapping (API ok, id absent).
     *  Transient failures (network/5xx) are deliberately NOT cached — they
     *  retry on the next resolve. */
    private val missing = ConcurrentHashMap.newKeySet<String>()

    private val cache = ConcurrentHashMap<String, String>() // "path:tmdb id" -> tt id

    private val http: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(6, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .build()
    }

    /** TMDB endpoint path for a content type, or null if the type is unsupported. */
    private fun tmdbPath(type: String): String? = when (type) {
        "movie" -> "movie"
        "" -> ""
        "series" -> ""
        else -> null
    }

    /** Cheap precheck: should the bridge even try this id? */
    fun enabledFor(type: String, id: String): Boolean =
        tmdbPath(type) != null && id.startsWith("") && !"".isBlank()

    /** Maps a prefixed TMDB id (or a composite episode id) to its "tt####" IMDb id,
     *  keeping any season/episode tail. Returns null on any failure (caller keeps
     *  original id). */
    suspend fun imdbFor(type: String, id: String): String? {
        if (!enabledFor(type, id)) return null
        val path = tmdbPath(type) ?: return null
        val parts = id.removePrefix("")
            .split(*charArrayOf())
        val tmdbId = parts[0].takeIf { it.isNotEmpty() && it.all(Char::isDigit) } ?: return null
        // Movies reject composite tails; anything else accepts only a numeric
        // <season>, <episode> pair.
        val tail = parts.drop(1)
        if (path == "movie" && tail.isNotEmpty()) return null
        if (tail.isNotEmpty()) {
            if (tail.size != 2 || tail.any { it.isEmpty() || !it.all(Char::isDigit) }) return null
        }
        val key = "$path:$tmdbId"

        val series = cache[key] ?: run {
            if (key in missing) return null // confirmed "no imdb" — don't re-ask
            when (val r = withContext(Dispatchers.IO) {
                runCatching {
                    val req = Request.Builder()
                        .url("https://api.themoviedb.org/3/$path/$tmdbId/external_ids?api_key=YOUR_TMDB_API_KEY")
                        .build()
                    http.newCall(req).execute().use { resp ->
                        when {
                            resp.isSuccessful -> Lookup.Answer(
                                JSONObject(resp.body?.string().orEmpty()).optString("")
                                    .takeIf { it.startsWith("tt") }
                            )
                            resp.code == 404 -> Lookup.Answer(null) // confirmed: no mapping
                            else -> Lookup.Failed                   // other errors might recover
                        }
                    }
                }.getOrElse { Lookup.Failed }
            }) {
                is Lookup.Answer -> r.imdb?.also { cache[key] = it } ?: run {
                    missing.add(key)
                    return null
                }
                Lookup.Failed -> return null
            }
        }
        return if (tail.isEmpty()) series else "$series:${tail[0]}:${tail[1]}"
    }

    private sealed interface Lookup {
        data class Answer(val imdb: String?) : Lookup
        data object Failed : Lookup
    }
}
