// Stand-in for the app's trailer service, mounted at <url>/trailers: GET trailers/{movie|tv}/{tmdbId}
// gives the title's trailer, which for the local catalogue is the addon's WAV of the title (a movie)
// or of its first episode (a series); an unknown TMDB id has none.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class TrailerService(private val catalogue: Catalogue) : LocalService {
    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        val p = request.path.trim('/').split('/')
        if (request.method != "GET" || p.size != 3 || p[0] != "trailers" || p[1] !in setOf("movie", "tv")) return null
        val t = catalogue.byTmdb(p[2].toIntOrNull(), series = p[1] == "tv")
        val videoId = t?.let { title -> catalogue.episodes(title).firstOrNull()?.let { "${title.string("id")}:${it.season}:${it.number}" } ?: title.string("id") }
        return LocalHttpServer.json(
            buildJsonObject {
                put(
                    "trailers",
                    JsonArray(
                        listOfNotNull(
                            videoId?.let {
                                buildJsonObject {
                                    put("url", "${request.origin}${StremioAddon.MOUNT}/files/media/${it.replace(':', '_')}.wav")
                                    put("quality", "audio")
                                    put("lang", "en")
                                    put("type", "trailer")
                                }
                            },
                        ),
                    ),
                )
            },
        )
    }
}
