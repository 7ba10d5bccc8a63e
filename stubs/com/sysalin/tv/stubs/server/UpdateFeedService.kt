// Stand-in for the app's update feed, mounted at <url>/updates: GET <channel> ("stable", "beta", the
// updater's channels) answers the channel's latest release as the in-app updater reads it
// (versionCode, versionName and the package's url, which is here), and GET packages/<versionCode>.apk
// serves that package: a few made-up bytes, as Robolectric's package installer takes any. The
// releases are in data/updates.json (stable is the app's own version, beta a newer one).
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class UpdateFeedService(private val releases: JsonObject) : LocalService {
    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        val path = request.path.trim('/')
        if (request.method != "GET") return null
        if (path.startsWith("packages/")) {
            val code = path.removePrefix("packages/").removeSuffix(".apk")
            val release = releases.values.map { it.jsonObject }.firstOrNull { it.versionCode() == code } ?: return null
            val name = release["versionName"]!!.jsonPrimitive.content
            return LocalHttpServer.bytes("Sysalin $name (a stand-in package)".toByteArray(), "application/vnd.android.package-archive")
        }
        val release = releases[path]?.jsonObject ?: return null
        val url = "${request.origin}/updates/packages/${release.versionCode()}.apk"
        return LocalHttpServer.json(JsonObject(release + ("url" to JsonPrimitive(url))))
    }

    private fun JsonObject.versionCode(): String = getValue("versionCode").jsonPrimitive.content
}
