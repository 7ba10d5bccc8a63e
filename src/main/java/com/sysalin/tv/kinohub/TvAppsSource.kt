package com.sysalin.tv.kinohub

import org.json.JSONArray
import org.json.JSONObject

/**
 * "В приложениях телевизора" add-on: its manifest and stream answers.
 */
object TvAppsSource {

    /**
     * One shared reply, returned for every stream request.
     */
    private const val EMPTY = """{"streams":[]}"""

    /** Manifest for the installed-add-on card. */
    fun manifest(): JSONObject = JSONObject()
        .put("id", "tv.norvetix.apps")
        .put("version", "1.0.0")
        .put("name", "В приложениях телевизора")
        .put("description", "Найти фильм в KinoPub, Megogo и других приложениях телевизора, смотреть по их подписке.")
        .put("resources", JSONArray().put("stream"))
        .put("types", JSONArray().put("movie").put("series"))
        .put("idPrefixes", JSONArray().put("tmdb:").put("tt"))
        .put("catalogs", JSONArray())

    /** Always answers with an empty stream list. */
    fun streams(type: String, videoId: String): String = EMPTY

    /** Resolves a tt…/tmdb:… id to a title via TMDB; null if none is found or the lookup fails. */
    private fun title(series: Boolean, videoId: String): String? = try {
        val first = videoId.split(':')
        // Keeps only the id part before season and episode, so "tmdb:1399:1:2" becomes "tmdb:1399"
        // and "tt0944947:1:2" becomes "tt0944947".
        val key = if (first[0] == "tmdb") "tmdb:${first.getOrNull(1)}" else first[0]
        val obj = when {
            key.startsWith("tmdb:") ->
                KinoHubCatalogServer.tmdbObject((if (series) "tv/" else "movie/") + key.removePrefix("tmdb:"))
            key.startsWith("tt") -> {
                val res = KinoHubCatalogServer.tmdbObject("find/$key", mapOf("external_source" to "imdb_id"))
                // The find answer lists matches by media type, and only the first match of the
                // requested type is used.
                val arr = res.optJSONArray(if (series) "tv_results" else "movie_results")
                arr?.optJSONObject(0)
            }
            else -> null
        }
        // A blank name or title counts as not found and gives null.
        obj?.optString(if (series) "name" else "title")?.takeIf { it.isNotBlank() }
    } catch (_: Throwable) { null }
}
