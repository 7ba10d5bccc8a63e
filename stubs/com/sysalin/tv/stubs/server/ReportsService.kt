// Stand-in for the app's report service, mounted at <url>/reports: POST playback-issues and POST
// auth-diagnostics take a JSON report, keep it in memory with an id and the time it came, and
// answer 201 with that id; a body that is not a JSON object is refused.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.Response.Status
import java.time.Instant
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class ReportsService : LocalService {
    /** (kind, report with its "id" and "received_at"). */
    val reports = CopyOnWriteArrayList<Pair<String, JsonObject>>()
    private val nextId = AtomicLong(1)

    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        val kind = request.path.trim('/')
        if (request.method != "POST" || kind !in setOf("playback-issues", "auth-diagnostics")) return null
        val report = runCatching { Json.parseToJsonElement(request.body) as? JsonObject }.getOrNull()
            ?: return LocalHttpServer.error(Status.BAD_REQUEST, "a JSON object is expected")
        val id = nextId.getAndIncrement()
        reports += kind to JsonObject(report + mapOf("id" to JsonPrimitive(id), "received_at" to JsonPrimitive(Instant.now().toString())))
        return LocalHttpServer.json(buildJsonObject { put("id", id) }, Status.CREATED)
    }
}
