package com.sysalin.tv.ui.screens.player.autosync

/**
 * The map merge matches keys exactly, so "accept" would not replace "Accept".
 */
internal suspend fun requestSubtitle(
    url: String,
    headers: Map<String, String>,
    languageHint: String
): AutoSyncRawHttpResponse {
    // Caller headers override the default Accept header; response is capped at 4 MiB.
    return AutoSyncSubtitleHttp.get(
        url,
        mapOf("Accept" to "*/*") + headers,
        4 * 1024 * 1024,
        languageHint
    )
}
