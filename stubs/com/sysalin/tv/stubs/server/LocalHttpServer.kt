// Stand-in for the outside servers: the one NanoHTTPD server, on a free loopback port, that carries
// every local replacement, each mounted under its path prefix (the app backend at the root's
// /auth/v1, /rest/v1, /storage/v1 and /realtime/v1; the Stremio addon under /addons).
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.net.InetAddress
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** One request as the replacements read it: path without the query, decoded query, JSON body text. */
internal class HttpRequest(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    /** Lower-case header names. */
    val headers: Map<String, String>,
    val body: String,
    val session: NanoHTTPD.IHTTPSession,
) {
    /** `http://host:port` as the caller reached this server, for absolute URLs in answers. */
    val origin: String get() = "http://" + (headers["host"] ?: "localhost")

    val bearer: String? get() = headers["authorization"]?.removePrefix("Bearer ")?.removePrefix("bearer ")?.trim()
}

/** A replacement mounted under a path prefix; null means "no such endpoint here" (404). */
internal fun interface LocalService {
    fun serve(request: HttpRequest): NanoHTTPD.Response?
}

internal class LocalHttpServer : NanoHTTPD(InetAddress.getLoopbackAddress().hostAddress, 0) {
    private val mounts = java.util.concurrent.CopyOnWriteArrayList<Pair<String, LocalService>>()

    fun mount(prefix: String, service: LocalService) {
        mounts += prefix.trimEnd('/') to service
    }

    /** Binds a free port; sockets have no read timeout, so realtime sockets stay open between heartbeats. */
    fun startServer(): String {
        start(0, true)
        return "http://${hostname}:$listeningPort"
    }

    override fun serve(session: IHTTPSession): Response {
        val path = session.uri.substringBefore('?')
        val mount = mounts.firstOrNull { (prefix, _) -> path == prefix || path.startsWith("$prefix/") }
            ?: return error(Response.Status.NOT_FOUND, "no service at $path")
        val headers = session.headers.mapKeys { it.key.lowercase() }
        val length = headers["content-length"]?.toIntOrNull() ?: 0
        val body = if (length > 0) {
            ByteArray(length).also { DataInputStream(session.inputStream).readFully(it) }.toString(Charsets.UTF_8)
        } else {
            ""
        }
        val query = session.parameters.mapValues { it.value.firstOrNull().orEmpty() }
        val request = HttpRequest(session.method.name, path.removePrefix(mount.first), query, headers, body, session)
        return try {
            mount.second.serve(request) ?: error(Response.Status.NOT_FOUND, "no endpoint ${session.method} $path")
        } catch (e: Exception) {
            error(Response.Status.INTERNAL_ERROR, e.toString())
        }
    }

    companion object {
        fun json(body: JsonElement, status: Response.IStatus = Response.Status.OK): Response =
            newFixedLengthResponse(status, "application/json", body.toString())

        fun text(body: String, mime: String = "text/plain"): Response =
            newFixedLengthResponse(Response.Status.OK, mime, body)

        fun bytes(data: ByteArray, mime: String, rangeHeader: String? = null): Response {
            // A single "bytes=from-[to]" range, as players ask for when they seek.
            val range = rangeHeader?.removePrefix("bytes=")?.split('-')?.takeIf { it.size == 2 }
            val from = range?.get(0)?.toLongOrNull()
            if (from == null || from >= data.size) {
                return newFixedLengthResponse(Response.Status.OK, mime, ByteArrayInputStream(data), data.size.toLong())
                    .apply { addHeader("Accept-Ranges", "bytes") }
            }
            val to = (range[1].toLongOrNull() ?: (data.size - 1L)).coerceAtMost(data.size - 1L)
            val part = data.copyOfRange(from.toInt(), to.toInt() + 1)
            return newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, ByteArrayInputStream(part), part.size.toLong())
                .apply {
                    addHeader("Accept-Ranges", "bytes")
                    addHeader("Content-Range", "bytes $from-$to/${data.size}")
                }
        }

        fun error(status: Response.IStatus, message: String): Response =
            json(JsonObject(mapOf("message" to JsonPrimitive(message))), status)
    }
}

/** The letters of the codes people read off a screen and type: no 0/O or 1/I. */
internal const val READABLE_CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

private val codeRandom = java.security.SecureRandom()

/** A random code of [length] [READABLE_CODE_LETTERS]. */
internal fun readableCode(length: Int): String =
    (1..length).map { READABLE_CODE_LETTERS[codeRandom.nextInt(READABLE_CODE_LETTERS.length)] }.joinToString("")
