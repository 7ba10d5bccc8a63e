// Stand-in for the Wikidata and Wikipedia APIs (w/api.php), mounted at <url>/wikidata and
// <url>/wikipedia (Wikipedia's language is the path's first part: <url>/wikipedia/ru/w/api.php), as
// the detail page's plot lookup calls them: a haswbstatement search for a catalogue title's IMDb id
// (P345) gives its item "Q<tmdb_id>", the item's sitelinks its ruwiki article (the title's name), and
// the article's plain-text extract is the title's "plot_ru" under a "Сюжет" heading. Only titles with
// a "plot_ru" are known.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class WikipediaService(private val catalogue: Catalogue) : LocalService {
    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        val path = request.path.trim('/')
        if (request.method != "GET" || !path.endsWith("w/api.php")) return null
        val q = request.query
        val known = catalogue.titles.filter { it.string("plot_ru") != null }
        fun item(t: JsonObject) = "Q${t.int("tmdb_id")}"
        fun obj(key: String, value: JsonElement) = buildJsonObject { put(key, value) }
        val answer = when {
            q["list"] == "search" -> obj(
                "query",
                obj("search", JsonArray(known.filter { q["srsearch"] == "haswbstatement:P345=${it.string("id")}" }.map { obj("title", JsonPrimitive(item(it))) })),
            )
            q["action"] == "wbgetentities" -> {
                val t = known.firstOrNull { item(it) == q["ids"] } ?: return null
                obj("entities", obj(item(t), obj("sitelinks", obj("ruwiki", buildJsonObject { put("title", t.string("name")) }))))
            }
            q["prop"] == "extracts" && path == "ru/w/api.php" -> {
                val t = known.firstOrNull { it.string("name") == q["titles"] } ?: return null
                obj("query", obj("pages", obj("1", buildJsonObject { put("extract", "== Сюжет ==\n" + t.string("plot_ru")) })))
            }
            else -> return null
        }
        return LocalHttpServer.json(answer)
    }
}
