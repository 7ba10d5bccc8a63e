package com.sysalin.tv.data.repository

import com.sysalin.tv.domain.model.Addon
import java.net.URLEncoder

/** Video ids per `library` event batch. */
private const val LIBRARY_EVENT_VIDEOS_COUNT = 100

/** True if the addon declares a `player` or `library` resource. */
internal fun Addon.isTrackingAddon(): Boolean =
    resources.any { it.name == ADDON_PLAYER_RESOURCE || it.name == ADDON_LIBRARY_RESOURCE }

/**
 * Appends the resource, type, id and extra to the base URL; a query string on the base URL
 * is kept at the end.
 */
internal fun buildAddonEventUrl(
    baseUrl: String,
    resource: String,
    type: String,
    id: String,
    extra: List<Pair<String, String>>
): String {
    val trimmed = baseUrl.trimEnd(*charArrayOf())
    val queryIndex = trimmed.indexOf('?')
    val path = if (queryIndex >= 0) trimmed.substring(0, queryIndex).trimEnd(*charArrayOf()) else trimmed
    val query = if (queryIndex >= 0) trimmed.substring(queryIndex) else ""
    val extraJoined = extra.joinToString("&") { (key, value) ->
        "${encodeSegment(key)}=${encodeSegment(value)}"
    }
    return "$path/$resource/${encodeSegment(type)}/${encodeSegment(id)}/$extraJoined.json$query"
}

private fun encodeSegment(value: String): String =
    URLEncoder.encode(value, "UTF-8").replace("+", "%20")

/**
 * Collapse a batch of library video ids into the wire payload: drop blanks, distinct,
 * and cap each batch at [LIBRARY_EVENT_VIDEOS_COUNT] videos. An empty input yields no
 * batches.
 */
internal fun libraryVideoIdChunks(videoIds: Collection<String>): List<List<String>> =
    videoIds.filter { it.isNotBlank() }.distinct().chunked(LIBRARY_EVENT_VIDEOS_COUNT)

internal const val ADDON_LIBRARY_RESOURCE = "library"

internal const val ADDON_PLAYER_RESOURCE = "player"
