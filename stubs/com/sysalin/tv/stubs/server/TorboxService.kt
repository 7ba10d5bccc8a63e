// Stand-in for the TorBox API v1, mounted at <url>/torbox (the app's "torbox" service): the calls of
// TorboxApi (create a torrent from a magnet, the account's torrents or one with its files, a file's
// download link, the cache check) over the catalogue's torrents (Catalogue.torrents, all cached).
// Any non-blank api key is an account (a plain stand-in) that starts holding the catalogue's movies;
// each key's torrents are kept in memory and download links point at the addon's WAV of each title
// or episode.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.Response.Status
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class TorboxService(private val catalogue: Catalogue) : LocalService {
    private class Created(val id: Int, val key: String, val torrent: CatalogTorrent)

    private val created = ConcurrentHashMap<Int, Created>()
    private val nextId = AtomicInteger(1)
    private val seeded = ConcurrentHashMap.newKeySet<String>()

    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        val key = (request.bearer ?: request.query["token"])?.takeIf { it.isNotBlank() }
            ?: return failure(Status.UNAUTHORIZED, "AUTH_ERROR", "No api key given.")
        return when ("${request.method} ${request.path}") {
            "POST /torrents/createtorrent" -> {
                // The multipart part "magnet" carries the link as its text.
                val torrent = Regex("magnet:\\?[^\\r\\n]+").find(request.body)?.value?.let(catalogue::torrent)
                    ?: return failure(Status.BAD_REQUEST, "DOWNLOAD_SERVER_ERROR", "The magnet could not be read.")
                ok(buildJsonObject { put("torrent_id", add(key, torrent)); put("hash", torrent.hash); put("name", torrent.name) })
            }
            "GET /torrents/mylist" -> if (request.query["id"] == null) ok(JsonArray(account(key).map(::info))) else mine(request.query["id"], key)?.let { ok(info(it)) }
                ?: failure(Status.NOT_FOUND, "DATABASE_ERROR", "No torrent with that id.")
            "GET /torrents/requestdl" -> {
                val c = mine(request.query["torrent_id"], key) ?: return failure(Status.NOT_FOUND, "DATABASE_ERROR", "No torrent with that id.")
                val index = request.query["file_id"]?.toIntOrNull() ?: 0
                val (_, videoId) = c.torrent.files.getOrNull(index) ?: return failure(Status.NOT_FOUND, "FILE_NOT_FOUND", "No file with that id.")
                ok(JsonPrimitive(c.torrent.mediaUrl(request.origin, videoId)))
            }
            "GET /torrents/checkcached" -> {
                val hashes = request.query["hash"].orEmpty().split(',').map { it.trim().lowercase() }.filter { it.isNotEmpty() }
                val cached = hashes.mapNotNull(catalogue::torrent).distinct()
                ok(
                    JsonObject(
                        cached.associate { t ->
                            t.hash to buildJsonObject {
                                put("name", t.name)
                                put("size", t.size)
                                put("hash", t.hash)
                                if (request.query["list_files"] != "false") put("files", files(t))
                            }
                        },
                    ),
                )
            }
            else -> null
        }
    }

    /** The account's id of [torrent], added to the account when it lacks it. */
    private fun add(key: String, torrent: CatalogTorrent): Int = synchronized(created) {
        created.values.firstOrNull { it.key == key && it.torrent === torrent }?.id
            ?: nextId.getAndIncrement().also { created[it] = Created(it, key, torrent) }
    }

    /** The account's torrents (its cloud files), which start with the catalogue's movies. */
    private fun account(key: String): List<Created> {
        if (seeded.add(key)) catalogue.torrents.filter { t -> t.files.none { ':' in it.second } }.forEach { add(key, it) }
        return created.values.filter { it.key == key }.sortedBy { it.id }
    }

    private fun info(c: Created) = buildJsonObject {
        put("id", c.id)
        put("hash", c.torrent.hash)
        put("name", c.torrent.name)
        put("size", c.torrent.size)
        put("download_finished", true)
        put("download_present", true)
        put("download_state", "cached")
        put("files", files(c.torrent))
    }

    private fun mine(id: String?, key: String) = id?.toIntOrNull()?.let(created::get)?.takeIf { it.key == key }

    private fun files(t: CatalogTorrent) = JsonArray(
        t.files.mapIndexed { index, (path, _) ->
            buildJsonObject {
                put("id", index)
                put("name", "${t.name}/${path.substringAfterLast('/')}")
                put("absolute_path", "/${t.name}/${path.substringAfterLast('/')}")
                put("short_name", path.substringAfterLast('/'))
                put("mimetype", "audio/wav")
                put("size", CatalogTorrent.FILE_SIZE)
            }
        },
    )

    private fun ok(data: JsonElement) = LocalHttpServer.json(
        buildJsonObject {
            put("success", true)
            put("error", null as String?)
            put("detail", "Done.")
            put("data", data)
        },
    )

    private fun failure(status: NanoHTTPD.Response.IStatus, error: String, detail: String) = LocalHttpServer.json(
        buildJsonObject {
            put("success", false)
            put("error", error)
            put("detail", detail)
            put("data", null as String?)
        },
        status,
    )
}
