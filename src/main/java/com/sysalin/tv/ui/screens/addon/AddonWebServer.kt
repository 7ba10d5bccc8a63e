/*
 * Serves a small JSON API over HTTP so a phone page can read the TV's addon list and propose a new
 * one. GET requests read the current state through the state lambda. A POST stores a new change id
 * as pending, passes the body to onChangeProposed and returns the id. The phone then polls that
 * id, whose status changes only when the TV side calls confirmChange or rejectChange.
 */
package com.sysalin.tv.ui.screens.addon

import fi.iki.elonen.NanoHTTPD
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * The small web server the phone talks to in "manage from phone" mode.
 *
 * GET /api/state gives the installed addon urls and the collections; POST /api/change proposes a
 * new state ({addonUrls, trackingConsentUrls?, collectionsJson?, disabledCollectionKeys?,
 * followAddonsOrder?}) and answers its changeId; GET /api/change/{id} tells whether the TV user
 * confirmed it ("pending", "confirmed", "rejected").
 */
class AddonWebServer(
    port: Int,
    private val state: () -> Pair<List<String>, String?>,
    private val onChangeProposed: (changeId: String, body: JsonObject) -> Unit,
) : NanoHTTPD(port) {

    /**
     * Concurrent because NanoHTTPD serves requests on its own threads while confirm and reject are
     * called from the view model.
     */
    private val statuses = ConcurrentHashMap<String, String>()

    fun confirmChange(changeId: String) {
        statuses[changeId] = STATUS_CONFIRMED
    }

    fun rejectChange(changeId: String) {
        statuses[changeId] = STATUS_REJECTED
    }

    override fun serve(session: IHTTPSession): Response {
        // Trailing slashes are trimmed, so "/api/state/" matches "/api/state".
        val uri = session.uri.trimEnd('/')
        return try {
            when {
                session.method == Method.GET && uri == "/api/state" -> {
                    val (urls, collectionsJson) = state()
                    json(buildJsonObject {
                        put("addonUrls", JsonArray(urls.map(::JsonPrimitive)))
                        put("collectionsJson", collectionsJson)
                    })
                }
                session.method == Method.POST && uri == "/api/change" -> {
                    val files = HashMap<String, String>()
                    // NanoHTTPD puts the raw body of a non-form POST under "postData". A missing
                    // body becomes an empty string, which fails to parse and ends in a 400.
                    session.parseBody(files)
                    val body = Json.parseToJsonElement(files["postData"].orEmpty()).jsonObject
                    // A proposal without an addon list is not a change.
                    body["addonUrls"]?.jsonArray ?: return badRequest()
                    val changeId = UUID.randomUUID().toString()
                    // The status is stored before the callback and the response, so a poll right
                    // after the reply finds "pending".
                    statuses[changeId] = STATUS_PENDING
                    onChangeProposed(changeId, body)
                    json(buildJsonObject { put("changeId", changeId) })
                }
                session.method == Method.GET && uri.startsWith("/api/change/") -> {
                    // An unknown or empty id gives 404, not a status.
                    val status = statuses[uri.removePrefix("/api/change/")]
                        ?: return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")
                    json(buildJsonObject { put("status", status) })
                }
                else -> newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")
            }
        } catch (_: Exception) {
            // Any failure in parsing or in the callbacks becomes 400, not a server error.
            badRequest()
        }
    }

    private fun badRequest(): Response =
        newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "")

    private fun json(body: JsonObject): Response =
        newFixedLengthResponse(Response.Status.OK, "application/json", body.toString())

    companion object {
        const val STATUS_PENDING = "pending"
        const val STATUS_CONFIRMED = "confirmed"
        const val STATUS_REJECTED = "rejected"

        // A missing or non-array key gives an empty list, and JSON null elements are skipped.
        fun JsonObject.strings(key: String): List<String> =
            (this[key] as? JsonArray)?.mapNotNull { it.jsonPrimitive.contentOrNull }.orEmpty()

        // A missing key, a non-primitive value or JSON null gives null.
        fun JsonObject.stringOrNull(key: String): String? =
            (this[key] as? JsonPrimitive)?.contentOrNull

        // Gives null unless the value is a JSON boolean or a string that reads as one.
        fun JsonObject.booleanOrNull(key: String): Boolean? =
            (this[key] as? JsonPrimitive)?.booleanOrNull
    }
}
