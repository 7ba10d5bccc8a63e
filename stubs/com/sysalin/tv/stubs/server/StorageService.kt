// Stand-in for Supabase Storage under /storage/v1: the public objects of the buckets the app reads
// (GET /object/public/<bucket>/<path>). An object exists where a row of data/backend.json's
// "storage" names its bucket and path; its image is a PNG of the row's colour.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

internal class StorageService(seed: JsonObject) : LocalService {
    private val objects: Map<String, Int> = (seed["storage"] as JsonArray).associate { row ->
        val o = row.jsonObject
        "${o.string("bucket")}/${o.string("path")}" to o.string("color")!!.removePrefix("#").toInt(16)
    }

    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        if (request.method != "GET" || !request.path.startsWith(PUBLIC)) return null
        val color = objects[request.path.removePrefix(PUBLIC)]
            ?: return LocalHttpServer.json(
                buildJsonObject {
                    put("statusCode", "404")
                    put("error", "not_found")
                    put("message", "Object not found")
                },
                NanoHTTPD.Response.Status.NOT_FOUND,
            )
        return LocalHttpServer.bytes(MediaFiles.png(64, 64, color), "image/png")
    }

    private companion object {
        const val PUBLIC = "/object/public/"
    }
}
