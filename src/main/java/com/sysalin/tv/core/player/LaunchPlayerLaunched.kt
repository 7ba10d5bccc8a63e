package com.sysalin.tv.core.player

import android.content.Context

/**
 * Launches the external player and, on success, takes over the pending torrent stream ownership.
 */
internal fun ExternalPlaybackTracker.launchPlayerLaunched(
    url: String,
    title: String,
    headers: Map<String, String>,
    position: Long,
    startFromBeginning: Boolean,
    subtitles: List<SubtitleInput>,
    skipSegmentsJson: String,
    context: Context,
): Boolean {
    val launched = doLaunch(
        url,
        title,
        headers,
        position,
        startFromBeginning,
        subtitles,
        skipSegmentsJson,
        context,
    )
    if (launched) {
        // Ownership is taken only after a successful launch; if the launch fails,
        // ownsTorrentStream keeps its previous value.
        ownsTorrentStream = pendingOwnsTorrentStream
    }
    return launched
}
