package com.sysalin.tv.ui.screens.stream

import com.sysalin.tv.domain.model.Stream

internal fun groupStreamsByProvider(streams: List<Stream>): List<Stream> {
    // Two-level ordering. Top-level: streams of the same addon (`addonName`) stay
    // contiguous, in the order their addon first appears.
    //
    // Second level: within the addon group, streams are bunched by `pluginSourceName`
    // when it is set and not blank, else by `addonName`, and these sub-groups are
    // sorted case-insensitively by that key.
    val byAddon = streams.groupBy { it.addonName }
    val ordered = mutableListOf<Stream>()
    // groupBy keeps first-appearance order, so addon groups follow the input order.
    byAddon.values.forEach { addonStreams ->
        val bySubId = addonStreams.groupBy { stream ->
            stream.pluginSourceName?.takeIf { it.isNotBlank() } ?: stream.addonName
        }
        // sortedBy is stable: streams inside a sub-group, and keys differing only in case, keep
        // input order.
        val subSorted = bySubId.entries.sortedBy { (key, _) -> key.lowercase() }
        subSorted.forEach { (_, sourceStreams) -> ordered.addAll(sourceStreams) }
    }
    return ordered
}

// Provider header value for a stream, or null when no header should be rendered.
// A header shows only for a non-blank `pluginSourceName` that differs from the addon name,
// and only when the stream starts a new group compared to the previous stream.
internal fun streamProviderHeader(stream: Stream, previous: Stream? = null): String? {
    val distinctSource = stream.pluginSourceName?.takeIf { it.isNotBlank() } ?: return null
    // Such a source shares its key with the addon-name fallback group, so no header.
    if (distinctSource == stream.addonName) return null
    val groupStart = previous == null ||
        previous.addonName != stream.addonName ||
        previous.pluginSourceName != distinctSource
    if (!groupStart) return null
    return distinctSource
}
