/*
 * Turns a link string into an AppDeepLink or null. parse trims and parses it, then branches on the
 * lowercased scheme, handing sysalin links to parseApp and stremio links to parseStremio. Those
 * two share meta for detail paths and isManifestUrl for addon urls. The object holds no state.
 */
package com.sysalin.tv.core.deeplink

import android.net.Uri
import com.sysalin.tv.domain.deeplink.AppDeepLink

/**
 * Reads the links the app is opened with:
 * - `sysalin://detail/<type>/<id>` (also `stremio:///detail/<type>/<id>`) → [AppDeepLink.Meta];
 * - `sysalin://party/<code>` → [AppDeepLink.Party];
 * - `sysalin://live` → [AppDeepLink.LiveTv];
 * - `sysalin://addon?url=<manifest url>`, `stremio://<host>/…/manifest.json` (installed over
 *   https) and a plain http(s) url ending in `/manifest.json` → [AppDeepLink.AddonInstall].
 */
object DeepLinkParser {
    fun parse(url: String): AppDeepLink? {
        // A string that Uri.parse throws on yields null rather than an exception.
        val uri = runCatching { Uri.parse(url.trim()) }.getOrNull() ?: return null
        return when (uri.scheme?.lowercase()) {
            "sysalin" -> parseApp(uri)
            "stremio" -> parseStremio(uri)
            "http", "https" -> uri.toString().takeIf { it.isManifestUrl() }?.let(AppDeepLink::AddonInstall)
            else -> null
        }
    }

    private fun parseApp(uri: Uri): AppDeepLink? {
        val segments = uri.pathSegments.filter { it.isNotBlank() }
        return when (uri.host?.lowercase()) {
            "detail" -> meta(segments)
            "party" -> segments.singleOrNull()?.trim()?.takeIf { it.isNotEmpty() }?.let(AppDeepLink::Party)
            "live" -> AppDeepLink.LiveTv.takeIf { segments.isEmpty() }
            "addon" -> uri.getQueryParameter("url")
                ?.trim()
                ?.takeIf { it.startsWith("http://") || it.startsWith("https://") }
                ?.let(AppDeepLink::AddonInstall)
            else -> null
        }
    }

    private fun parseStremio(uri: Uri): AppDeepLink? {
        val host = uri.host.orEmpty()
        if (host.isEmpty()) {
            // stremio:///detail/<type>/<id>
            val segments = uri.pathSegments.filter { it.isNotBlank() }
            return if (segments.firstOrNull() == "detail") meta(segments.drop(1)) else null
        }
        val https = "https://" + uri.toString().substringAfter("://")
        return https.takeIf { it.isManifestUrl() }?.let(AppDeepLink::AddonInstall)
    }

    private fun meta(segments: List<String>): AppDeepLink.Meta? {
        // Exactly type then id: [movie, x] gives Meta(movie, x), while one or three segments give
        // null.
        if (segments.size != 2) return null
        val (type, id) = segments
        return AppDeepLink.Meta(type = type, id = id)
    }

    /**
     * The query is cut off before the check, so /manifest.json?key=1 still matches.
     */
    private fun String.isManifestUrl(): Boolean = substringBefore('?').endsWith("/manifest.json")
}
