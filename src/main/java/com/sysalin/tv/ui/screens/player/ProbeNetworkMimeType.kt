package com.sysalin.tv.ui.screens.player

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

/**
 * Probes an HTTP(S) URL to detect its MIME type.
 *
 * Strategy:
 *  1. HEAD the URL, then GET it with Range: bytes=0-2048 if HEAD yields nothing.
 *  2. For each response, check the resolved (redirect-followed) URL path for an adaptive type,
 *     then Content-Type, then the other response headers.
 *  3. For GET, sniff the leading bytes for manifest markers.
 *  4. Fall back to the resolved URL path extension.
 */
internal fun ProbeNetworkMimeType(url: String, headers: Map<String, String>): String? {
    // Other schemes, such as file or content URIs, return null without any network call.
    if (!url.startsWith("http://", ignoreCase = true) &&
        !url.startsWith("https://", ignoreCase = true)
    ) return null

    val sanitized = PlayerMediaSourceFactory.sanitizeHeaders(headers)
    val client = PlayerPlaybackNetworking.playbackHttpClient

    // GET runs only when HEAD returns null or throws, because failures are caught and turned into
    // null.
    return listOf("HEAD", "GET").firstNotNullOfOrNull { method ->
        runCatching {
            val request = Request.Builder()
                .url(url)
                .apply {
                    // The stream's headers may follow its redirects only within its host.
                    url.toHttpUrlOrNull()?.let {
                        tag(ForwardedStreamHeaders::class.java, ForwardedStreamHeaders(it, sanitized.keys))
                    }
                    // The caller's Range is never forwarded, so GET always asks for bytes 0 to
                    // 2048 inclusive, 2049 bytes.
                    if (method == "GET") header("Range", "bytes=0-2048")
                    sanitized.forEach { (k, v) ->
                        if (!k.equals("Range", ignoreCase = true)) header(k, v)
                    }
                    // The match is case-insensitive, so a caller's "user-agent" suppresses the
                    // default.
                    if (sanitized.keys.none { it.equals("User-Agent", ignoreCase = true) }) {
                        header(
                            "User-Agent",
                            "Mozilla/5.0 (Linux; Android 13; Android TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
                        )
                    }
                }
                .build()

            // Any status outside 200..308 gives null for this method.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful && response.code !in 200..308) return@use null

                // This is the request that produced the response, after any redirects were
                // followed.
                val resolvedUrl = response.request.url.toString()
                val mime =
                    PlayerMediaSourceFactory.inferAdaptiveMimeTypeFromPath(resolvedUrl)
                        ?: PlayerMediaSourceFactory.normalizeMimeType(response.header("Content-Type"))
                        ?: PlayerMediaSourceFactory.inferMimeTypeFromResponseHeaders(
                            response.headers.names().associateWith { response.header(it).orEmpty() }
                        )
                        ?: (if (method == "GET") {
                            val chunk = response.body?.byteStream()?.use { stream ->
                                val buf = ByteArray(512)
                                // A single read may return fewer than 512 bytes, and -1 or 0
                                // leaves nothing to sniff.
                                val n = stream.read(buf)
                                if (n > 0) String(buf, 0, n, Charsets.UTF_8) else null
                            }
                            PlayerMediaSourceFactory.sniffManifestMimeType(chunk)
                        } else null)
                        ?: PlayerMediaSourceFactory.inferMimeTypeFromPath(resolvedUrl)

                mime
            }
        }.getOrNull()
    }
}
