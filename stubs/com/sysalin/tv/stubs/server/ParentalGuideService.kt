// Stand-in for the app's parental-guide service, mounted at <url>/parentalguide: GET
// parental-guide/{imdbId} gives the severity per category from the title's "parental_guide" in
// data/catalog.json; a title without one is not found.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.Response.Status
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

internal class ParentalGuideService(private val catalogue: Catalogue) : LocalService {
    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        val p = request.path.trim('/').split('/')
        if (request.method != "GET" || p.size != 2 || p[0] != "parental-guide") return null
        val t = catalogue.byImdb(p[1])
        val guide = t?.get("parental_guide") as? JsonObject ?: return LocalHttpServer.error(Status.NOT_FOUND, "no parental guide for ${p[1]}")
        return LocalHttpServer.json(
            buildJsonObject {
                put("imdb_id", p[1])
                put("categories", JsonArray(guide.map { (category, severity) -> buildJsonObject { put("category", category); put("severity", severity.jsonPrimitive.content) } }))
            },
        )
    }
}
