// Stand-in for AniSkip v2, mounted at <url>/aniskip (the app's "aniskip" service): the skip times of
// an episode of the title with that MyAnimeList id ("mal_id" in data/catalog.json; a movie is its
// episode 1, a series' episodes count on across seasons), from its "skip_segments": intro as "op",
// outro as "ed", recap as "recap", filtered by the types asked for.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.Response.Status
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class AniSkipService(private val catalogue: Catalogue) : LocalService {
    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        val p = request.path.trim('/').split('/')
        if (request.method != "GET" || p.size != 4 || p[0] != "v2" || p[1] != "skip-times") return null
        val t = catalogue.titles.firstOrNull { it.int("mal_id")?.toString() == p[2] }
        val number = p[3].toIntOrNull() ?: return LocalHttpServer.error(Status.BAD_REQUEST, "episodeNumber must be a number")
        val episode = if (t != null && catalogue.isSeries(t)) catalogue.episodes(t).getOrNull(number - 1) else null
        val segments = when {
            t == null -> emptyMap()
            catalogue.isSeries(t) -> episode?.let { catalogue.segments(t, it.season, it.number) }.orEmpty()
            else -> catalogue.segments(t, null, number)
        }
        val types = request.session.parameters["types[]"].orEmpty().toSet()
        val results = segments.mapNotNull { (kind, range) ->
            val skipType = TYPES[kind] ?: return@mapNotNull null
            if (types.isNotEmpty() && skipType !in types) return@mapNotNull null
            buildJsonObject {
                put("interval", buildJsonObject { put("startTime", range.first / 1000.0); put("endTime", range.last / 1000.0) })
                put("skipType", skipType)
                put("skipId", "${p[2]}-$number-$skipType")
                put("episodeLength", StremioAddon.MEDIA_SECONDS.toDouble())
            }
        }
        val found = results.isNotEmpty()
        return LocalHttpServer.json(
            buildJsonObject {
                put("found", found)
                put("results", JsonArray(results))
                put("message", if (found) "Successfully found skip times" else "No skip times found")
                put("statusCode", if (found) 200 else 404)
            },
            if (found) Status.OK else Status.NOT_FOUND,
        )
    }

    private companion object {
        val TYPES = mapOf("intro" to "op", "outro" to "ed", "recap" to "recap")
    }
}
