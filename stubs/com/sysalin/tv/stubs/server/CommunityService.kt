// Stand-in for the app's supporters service (<url>/supporters: GET supporters) and for GitHub's
// contributors API (<url>/contributions: GET repos/{owner}/{repo}/contributors), each mounted under
// its name, over data/community.json; supporters newest first, contributors by their count, each
// with an avatar (a PNG made from the name) served here.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.Response.Status
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

internal class CommunityService(private val data: JsonObject, private val mount: String) : LocalService {
    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        if (request.method != "GET") return null
        val p = request.path.trim('/').split('/')
        val base = request.origin + mount
        return when {
            p.size == 2 && p[0] == "avatars" -> LocalHttpServer.bytes(MediaFiles.png(32, 32, p[1].removeSuffix(".png").hashCode() and 0xffffff), "image/png")
            mount == "/supporters" && p == listOf("supporters") -> LocalHttpServer.json(
                JsonArray(
                    data["supporters"]!!.jsonArray.map { it.jsonObject }.sortedByDescending { it.string("since") }.map { s ->
                        buildJsonObject {
                            put("id", s.string("id"))
                            put("name", s.string("name"))
                            put("avatar_url", "$base/avatars/${s.string("id")}.png")
                            put("tier", s.string("tier"))
                            put("amount", s.string("amount")!!.toDouble())
                        }
                    },
                ),
            )
            // The page and per_page query parameters are ignored, and the whole list comes back at
            // once, unlike GitHub, which pages contributors 30 at a time by default.
            mount == "/contributions" && p.size == 4 && p[0] == "repos" && p[3] == "contributors" -> {
                val list = (data["contributors"] as JsonObject)["${p[1]}/${p[2]}"]?.jsonArray
                    ?: return LocalHttpServer.error(Status.NOT_FOUND, "Not Found")
                LocalHttpServer.json(
                    JsonArray(
                        list.map { it.jsonObject }.sortedByDescending { it.int("contributions") }.map { c ->
                            buildJsonObject {
                                put("login", c.string("login"))
                                put("avatar_url", "$base/avatars/${c.string("login")}.png")
                                put("html_url", "$base/${c.string("login")}")
                                put("contributions", c.int("contributions"))
                            }
                        },
                    ),
                )
            }
            else -> null
        }
    }
}
