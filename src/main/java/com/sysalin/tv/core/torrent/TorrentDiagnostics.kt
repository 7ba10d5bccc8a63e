package com.sysalin.tv.core.torrent

import com.sysalin.engine.SysalinEngineStats

private const val DIAGNOSTIC_ID_LENGTH = 8
private const val DIAGNOSTIC_MESSAGE_LENGTH = 160

/**
 * The error state an engine TorrentError event means: one for the current torrent (or one that
 * names no torrent while a torrent runs). Null for another torrent's error or when none runs.
 */
internal fun unexpectedTorrentError(
    eventTorrentId: String?,
    currentTorrentId: String?,
    message: String?,
    unknownMessage: String,
): TorrentState? {
    if (currentTorrentId == null) return null
    if (eventTorrentId != null && eventTorrentId != currentTorrentId) return null
    return TorrentState.Error(message?.takeIf { it.isNotBlank() } ?: unknownMessage)
}

/**
 * The error state an engine StreamStopped event means: the current stream stopping although
 * nothing asked it to (an answer to a request carries its [requestId]). Null otherwise.
 */
internal fun unexpectedStreamStopError(
    requestId: String?,
    eventStreamId: String?,
    currentStreamId: String?,
    message: String?,
    unknownMessage: String,
): TorrentState? {
    if (requestId != null) return null
    if (currentStreamId == null || eventStreamId != currentStreamId) return null
    return TorrentState.Error(message?.takeIf { it.isNotBlank() } ?: unknownMessage)
}

/** A short form of a torrent or stream id for logs; "-" for none. */
internal fun String?.diagnosticId(): String =
    this?.takeIf { it.isNotBlank() }?.take(DIAGNOSTIC_ID_LENGTH) ?: "-"

/** An engine message on one line and cut short for logs; "-" for none. */
internal fun String?.diagnosticMessage(): String =
    this?.replace(Regex("\\s+"), " ")?.trim()?.takeIf { it.isNotEmpty() }?.take(DIAGNOSTIC_MESSAGE_LENGTH) ?: "-"

/** The engine figures on one log line. */
internal fun diagnosticSummary(stats: SysalinEngineStats): String =
    "down=${stats.downloadRateBytesPerSecond}B/s up=${stats.uploadRateBytesPerSecond}B/s " +
        "peers=${stats.connectedPeers} seeds=${stats.connectedSeeds} " +
        "cache=${stats.diskCacheUsedBytes}B protected=${stats.diskCacheProtectedBytes}B"
