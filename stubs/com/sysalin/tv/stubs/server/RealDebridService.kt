// Stand-in for Real-Debrid REST 1.0, mounted at <url>/realdebrid (the app's "realdebrid" service):
// the calls of RealDebridApi (add a magnet, torrent info, select files, delete, unrestrict a link)
// and the account's torrent list, over the catalogue's torrents (Catalogue.torrents, all cached).
// Any non-blank api key is an account (a plain stand-in, no key is checked); each key's torrents
// are kept in memory. A selected file's hoster link unrestricts to the addon's WAV of that title or
// episode.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.Response.Status
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class RealDebridService(private val catalogue: Catalogue) : LocalService {
    private class Added(val id: String, val key: String, val torrent: CatalogTorrent, @Volatile var selected: Set<Int> = emptySet())

    private val added = ConcurrentHashMap<String, Added>()
    private val nextId = AtomicLong(1)

    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        val key = request.bearer?.takeIf { it.isNotBlank() } ?: return failure(Status.UNAUTHORIZED, "bad_token", 8)
        val p = request.path.trim('/').split('/')
        val form = formOf(request.body)
        return when {
            request.method == "POST" && request.path == "/torrents/addMagnet" -> {
                val torrent = form["magnet"]?.let(catalogue::torrent) ?: return failure(Status.BAD_REQUEST, "magnet_conversion", 30)
                // Ids are RD plus a counter that starts at 1 for each service instance (RD1, RD2,
                // ...), unlike Real-Debrid's random alphanumeric ids.
                val id = "RD" + nextId.getAndIncrement()
                added[id] = Added(id, key, torrent)
                LocalHttpServer.json(buildJsonObject { put("id", id); put("uri", "${request.origin}$MOUNT/torrents/info/$id") }, Status.CREATED)
            }
            request.method == "GET" && p.size == 3 && p[0] == "torrents" && p[1] == "info" -> mine(p[2], key)?.let { info(it, request.origin) }
                ?: failure(Status.NOT_FOUND, "unknown_ressource", 7)
            request.method == "POST" && p.size == 3 && p[0] == "torrents" && p[1] == "selectFiles" -> {
                val torrent = mine(p[2], key) ?: return failure(Status.NOT_FOUND, "unknown_ressource", 7)
                val files = form["files"].orEmpty()
                val all = torrent.torrent.files.indices.map { it + 1 }.toSet()
                val chosen = if (files == "all") all else files.split(',').mapNotNull { it.trim().toIntOrNull() }.toSet()
                if (chosen.isEmpty() || !all.containsAll(chosen)) return failure(Status.BAD_REQUEST, "parameter_not_valid", 2)
                torrent.selected = chosen
                NanoHTTPD.newFixedLengthResponse(Status.NO_CONTENT, "application/json", "")
            }
            request.method == "DELETE" && p.size == 3 && p[0] == "torrents" && p[1] == "delete" ->
                if (mine(p[2], key)?.let { added.remove(it.id) } != null) NanoHTTPD.newFixedLengthResponse(Status.NO_CONTENT, "application/json", "")
                else failure(Status.NOT_FOUND, "unknown_ressource", 7)
            request.method == "POST" && request.path == "/unrestrict/link" -> unrestrict(form["link"].orEmpty(), key, request.origin)
            request.method == "GET" && request.path == "/torrents" -> LocalHttpServer.json(
                JsonArray(added.values.filter { it.key == key }.map { buildJsonObject { put("id", it.id); put("hash", it.torrent.hash); put("filename", it.torrent.name) } }),
            )
            else -> null
        }
    }

    private fun mine(id: String, key: String) = added[id]?.takeIf { it.key == key }

    /** Waiting for a selection until files are chosen; then downloaded (the catalogue is cached), with a link per chosen file. */
    private fun info(a: Added, origin: String) = LocalHttpServer.json(
        buildJsonObject {
            put("id", a.id)
            put("filename", a.torrent.name)
            put("hash", a.torrent.hash)
            put("bytes", a.torrent.size)
            put("status", if (a.selected.isEmpty()) "waiting_files_selection" else "downloaded")
            put("progress", if (a.selected.isEmpty()) 0.0 else 100.0)
            put(
                "files",
                JsonArray(
                    a.torrent.files.mapIndexed { index, (path, _) ->
                        buildJsonObject {
                            put("id", index + 1)
                            put("path", "/$path")
                            // Every file reports the fixed CatalogTorrent.FILE_SIZE, whereas
                            // Real-Debrid gives each file its own size.
                            put("bytes", CatalogTorrent.FILE_SIZE)
                            put("selected", if (index + 1 in a.selected) 1 else 0)
                        }
                    },
                ),
            )
            put("links", JsonArray(a.selected.sorted().map { kotlinx.serialization.json.JsonPrimitive("$origin$MOUNT/d/${a.id}/$it") }))
        },
    )

    private fun unrestrict(link: String, key: String, origin: String): NanoHTTPD.Response {
        val (id, file) = link.substringAfter("$MOUNT/d/", "").split('/').takeIf { it.size == 2 } ?: return failure(Status.BAD_REQUEST, "hoster_unsupported", 16)
        val a = mine(id, key) ?: return failure(NanoHTTPD.Response.Status.NOT_FOUND, "unknown_ressource", 7)
        val index = file.toIntOrNull()?.takeIf { it in a.selected } ?: return failure(Status.NOT_FOUND, "file_unavailable", 19)
        val (path, videoId) = a.torrent.files[index - 1]
        return LocalHttpServer.json(
            buildJsonObject {
                put("id", "${a.id}-$index")
                put("filename", path.substringAfterLast('/'))
                put("mimeType", "audio/wav")
                put("filesize", CatalogTorrent.FILE_SIZE)
                put("link", link)
                put("download", a.torrent.mediaUrl(origin, videoId))
                put("streamable", 1)
            },
        )
    }

    private fun failure(status: NanoHTTPD.Response.IStatus, error: String, code: Int) =
        LocalHttpServer.json(buildJsonObject { put("error", error); put("error_code", code) }, status)

    private companion object {
        const val MOUNT = "/realdebrid"
    }
}

/** An application/x-www-form-urlencoded body as a map. */
internal fun formOf(body: String): Map<String, String> = body.split('&').filter { '=' in it }.associate {
    java.net.URLDecoder.decode(it.substringBefore('='), "UTF-8") to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8")
}
