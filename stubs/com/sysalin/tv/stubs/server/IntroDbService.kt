// Stand-in for IntroDB, mounted at <url>/introdb (the app's "introdb" service): the intro, recap and
// outro of a TV episode by IMDb id, season and episode, from the "skip_segments" of the series in
// data/catalog.json (Catalogue.segments). The api key is not checked (a plain stand-in).
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.Response.Status
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class IntroDbService(private val catalogue: Catalogue) : LocalService {
    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        if (request.method != "GET" || request.path != "/segments") return null
        val imdbId = request.query["imdb_id"]
        val season = request.query["season"]?.toIntOrNull()
        val episode = request.query["episode"]?.toIntOrNull()
        val t = catalogue.byImdb(imdbId)?.takeIf(catalogue::isSeries)
        val segments = if (t != null && episode != null) catalogue.segments(t, season, episode) else emptyMap()
        if (segments.isEmpty()) return LocalHttpServer.error(Status.NOT_FOUND, "No segments for this episode")
        return LocalHttpServer.json(
            buildJsonObject {
                put("imdb_id", imdbId)
                put("season", season)
                put("episode", episode)
                for (kind in listOf("intro", "recap", "outro")) {
                    put(kind, segments[kind]?.let { buildJsonObject { put("start_ms", it.first); put("end_ms", it.last) } } ?: JsonNull)
                }
            },
        )
    }
}
