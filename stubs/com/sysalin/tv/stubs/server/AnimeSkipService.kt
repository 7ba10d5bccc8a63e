// Stand-in for Anime Skip's GraphQL API, mounted at <url>/animeskip (the app's "animeskip" service):
// the one query the app sends, findShowsByExternalId (service ANILIST, the "anilist_id" of
// data/catalog.json), with each episode's timestamps made from the title's "skip_segments": a mark
// where each segment starts and a "Canon" mark where content resumes. Any non-blank client id is
// accepted (a plain stand-in).
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

internal class AnimeSkipService(private val catalogue: Catalogue) : LocalService {
    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        if (request.method != "POST" || request.path != "/graphql") return null
        if (request.headers["x-client-id"].isNullOrBlank()) return errors("Missing X-Client-ID header")
        val body = Json.parseToJsonElement(request.body).jsonObject
        val query = body.string("query").orEmpty()
        // Any query whose text contains this field name gets the same answer; the query is not
        // parsed or checked as GraphQL, as a real GraphQL server would do.
        if ("findShowsByExternalId" !in query) return errors("Unsupported query")
        val variables = body["variables"] as? JsonObject
        val t = catalogue.titles.firstOrNull {
            variables?.string("service") == "ANILIST" && it.int("anilist_id")?.toString() == variables.string("serviceId")
        }
        // The reply holds every field built below whatever the query selects, while a GraphQL
        // server returns only the fields a query asks for.
        return LocalHttpServer.json(
            buildJsonObject {
                put(
                    "data",
                    buildJsonObject {
                        put("findShowsByExternalId", JsonArray(listOfNotNull(t?.let(::show))))
                    },
                )
            },
        )
    }

    private fun show(t: JsonObject) = buildJsonObject {
        put("id", "show-${t.int("anilist_id")}")
        put("name", t.string("name"))
        val episodes = if (catalogue.isSeries(t)) catalogue.episodes(t).map { it.season to it.number } else listOf(null to 1)
        put(
            "episodes",
            JsonArray(
                episodes.mapIndexed { index, (season, number) ->
                    buildJsonObject {
                        put("number", number.toString())
                        put("absoluteNumber", (index + 1).toString())
                        put("season", (season ?: 1).toString())
                        put("baseDuration", StremioAddon.MEDIA_SECONDS.toDouble())
                        put("timestamps", timestamps(catalogue.segments(t, season, number)))
                    }
                },
            ),
        )
    }

    private fun timestamps(segments: Map<String, LongRange>) = buildJsonArray {
        val sorted = segments.entries.sortedBy { it.value.first }
        sorted.forEachIndexed { index, (kind, range) ->
            add(mark(range.first, NAMES.getValue(kind)))
            val next = sorted.getOrNull(index + 1)?.value?.first
            if (next != range.last && range.last < StremioAddon.MEDIA_SECONDS * 1000L) add(mark(range.last, "Canon"))
        }
    }

    private fun mark(ms: Long, name: String) = buildJsonObject {
        put("at", ms / 1000.0)
        put("type", buildJsonObject { put("name", name) })
    }

    private fun errors(message: String) = LocalHttpServer.json(
        buildJsonObject { put("errors", buildJsonArray { add(buildJsonObject { put("message", message) }) }) },
    )

    private companion object {
        val NAMES = mapOf("intro" to "Intro", "outro" to "Credits", "recap" to "Recap")
    }
}
