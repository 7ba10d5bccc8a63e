// Stand-in for the two episode-ratings services, each mounted under its own name: the app's IMDb
// ratings service at <url>/imdbratings (GET ratings/{imdbId}) and SeriesGraph at <url>/seriesgraph
// (GET show/{imdbId}). Both give each episode of a series with its rating and air date, from the
// "episode_ratings" (and "episode_votes") of the series in data/catalog.json.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.Response.Status
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

internal class EpisodeRatingsService(private val catalogue: Catalogue, private val seriesGraph: Boolean) : LocalService {
    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        val p = request.path.trim('/').split('/')
        if (request.method != "GET" || p.size != 2 || p[0] != if (seriesGraph) "show" else "ratings") return null
        val t = catalogue.byImdb(p[1])?.takeIf { it["episode_ratings"] != null } ?: return LocalHttpServer.error(Status.NOT_FOUND, "no ratings for ${p[1]}")
        val episodes = JsonArray(
            catalogue.episodes(t).mapNotNull { e ->
                val rating = cell(t, "episode_ratings", e)?.toDouble() ?: return@mapNotNull null
                buildJsonObject {
                    put("season", e.season)
                    put("episode", e.number)
                    put("title", e.name)
                    put("rating", rating)
                    if (!seriesGraph) cell(t, "episode_votes", e)?.let { put("votes", it.toInt()) }
                    put("air_date", e.aired.toString())
                }
            },
        )
        return LocalHttpServer.json(
            buildJsonObject {
                if (seriesGraph) put("title", t.string("name")) else put("imdb_id", t.string("id"))
                put("episodes", episodes)
            },
        )
    }

    /** The value of [field] (one array per season) for episode [e]. */
    private fun cell(t: JsonObject, field: String, e: CatalogEpisode): String? {
        val seasons = t[field]?.jsonArray ?: return null
        val seasonIndex = catalogue.episodes(t).map { it.season }.distinct().indexOf(e.season)
        return seasons.getOrNull(seasonIndex)?.jsonArray?.getOrNull(e.number - 1)?.jsonPrimitive?.content
    }
}
