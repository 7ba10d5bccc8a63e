package com.sysalin.tv.kinohub

import androidx.compose.ui.focus.FocusRequester
import com.sysalin.tv.domain.model.Stream

/** The requester stored under [key], made on first use so every caller of a key shares one. */
internal fun HashMap<String, FocusRequester>.requester(key: String): FocusRequester =
    getOrPut(key) { FocusRequester() }

/**
 * Stable key of a stream within a list of versions: addon, then the torrent hash and file index,
 * else the link. Two rows with the same key are the same release.
 */
fun Stream.kinoHubStreamKey(): String {
    val target = effectiveInfoHash?.lowercase()?.let { "$it:${effectiveFileIdx ?: -1}" }
        ?: url ?: externalUrl ?: behaviorHints?.filename ?: name.orEmpty()
    return "$addonName|$target"
}
