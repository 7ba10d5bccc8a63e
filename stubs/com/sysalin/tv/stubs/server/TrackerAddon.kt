// Stand-in for a tracking addon, mounted at <url>/tracker: a manifest that declares only the `player`
// and `library` resources (movies and series of the local catalogue), so installing it asks for
// consent; it keeps each player/library event it receives ({resource}/{type}/{id}/{extra}.json) in
// order and prints it as `[tracker] <resource> <type> <id> <extra>`.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class TrackerAddon : LocalService {
    /** The events received, each "<resource> <type> <id> <extra>" with its parts decoded. */
    val events = CopyOnWriteArrayList<String>()

    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        if (request.method != "GET") return null
        val path = request.path.trimStart('/')
        if (path == "manifest.json") return LocalHttpServer.json(manifest())
        val parts = path.removeSuffix(".json").split('/').map { URLDecoder.decode(it, "UTF-8") }
        if (parts.size != 4 || parts[0] !in RESOURCES) return null
        val event = parts.joinToString(" ")
        events += event
        println("[tracker] $event")
        return LocalHttpServer.json(JsonObject(emptyMap()))
    }

    private fun manifest() = buildJsonObject {
        put("id", "org.sysalin.tracker")
        put("name", "Sysalin Tracker")
        put("version", "1.0.0")
        put("description", "Keeps what is played and added to the library")
        put("types", JsonArray(listOf(JsonPrimitive("movie"), JsonPrimitive("series"))))
        put("idPrefixes", JsonArray(listOf(JsonPrimitive(StremioAddon.ID_PREFIX))))
        put("resources", JsonArray(RESOURCES.map(::JsonPrimitive)))
        put("catalogs", JsonArray(emptyList()))
    }

    private companion object {
        val RESOURCES = listOf("player", "library")
    }
}
