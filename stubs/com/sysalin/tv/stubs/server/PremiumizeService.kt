// Stand-in for the Premiumize.me API, mounted at <url>/premiumize (the app's "premiumize" service):
// the calls of PremiumizeApi, a direct download of a magnet's files, the cache check and the
// account's cloud files (every account holds the catalogue's movies), over the catalogue's torrents
// (Catalogue.torrents, all cached). Any non-blank api key is accepted (a plain stand-in); links
// point at the addon's WAV of each title or episode.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class PremiumizeService(private val catalogue: Catalogue) : LocalService {
    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        if (request.query["apikey"].isNullOrBlank()) return failure("Not logged in.")
        return when ("${request.method} ${request.path}") {
            "POST /transfer/directdl" -> {
                val torrent = formOf(request.body)["src"]?.let(catalogue::torrent) ?: return failure("content not in cache")
                LocalHttpServer.json(
                    buildJsonObject {
                        put("status", "success")
                        put(
                            "content",
                            JsonArray(
                                torrent.files.map { (path, videoId) ->
                                    buildJsonObject {
                                        put("path", path)
                                        // Every file reports the same CatalogTorrent.FILE_SIZE,
                                        // whereas Premiumize gives each file its own size.
                                        put("size", CatalogTorrent.FILE_SIZE)
                                        put("link", torrent.mediaUrl(request.origin, videoId))
                                        put("stream_link", torrent.mediaUrl(request.origin, videoId))
                                    }
                                },
                            ),
                        )
                    },
                )
            }
            "GET /item/listall" -> LocalHttpServer.json(
                buildJsonObject {
                    put("status", "success")
                    put(
                        "files",
                        JsonArray(
                            catalogue.torrents.filter { t -> t.files.none { ':' in it.second } }.map { t ->
                                val (path, videoId) = t.files.single()
                                buildJsonObject {
                                    put("id", t.hash)
                                    put("name", path)
                                    put("path", "${t.name}/$path")
                                    put("size", CatalogTorrent.FILE_SIZE)
                                    // Every file is typed video/x-matroska, whatever it holds.
                                    // This is a fixed value, whereas Premiumize reports each
                                    // file's own type.
                                    put("mime_type", "video/x-matroska")
                                    put("link", t.mediaUrl(request.origin, videoId))
                                    put("stream_link", t.mediaUrl(request.origin, videoId))
                                }
                            },
                        ),
                    )
                },
            )
            "GET /cache/check" -> {
                val items = request.session.parameters["items[]"].orEmpty().map(catalogue::torrent)
                LocalHttpServer.json(
                    buildJsonObject {
                        put("status", "success")
                        put("response", JsonArray(items.map { JsonPrimitive(it != null) }))
                        put("filename", JsonArray(items.map { JsonPrimitive(it?.name) }))
                        put("filesize", JsonArray(items.map { JsonPrimitive(it?.size?.toString()) }))
                    },
                )
            }
            else -> null
        }
    }

    private fun failure(message: String) = LocalHttpServer.json(buildJsonObject { put("status", "error"); put("message", message) })
}
