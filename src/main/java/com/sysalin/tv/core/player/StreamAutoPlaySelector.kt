package com.sysalin.tv.core.player

import com.sysalin.tv.data.local.StreamAutoPlayMode
import com.sysalin.tv.data.local.StreamAutoPlaySource
import com.sysalin.tv.domain.model.AddonStreams
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.domain.model.StreamDebridCacheState

/** Picks the stream that plays without the user choosing, following the player settings. */
object StreamAutoPlaySelector {

    /**
     * Addon groups in the order the user gave: media-server groups named in [preferredServerNames]
     * first, then the installed addons by their position in [installedAddonOrder] (addon names);
     * other groups (plugins) keep their order at the end.
     */
    fun orderAddonStreams(
        data: List<AddonStreams>,
        installedAddonOrder: List<String>,
        preferredServerNames: Set<String>,
    ): List<AddonStreams> = data.withIndex().sortedWith(
        compareBy<IndexedValue<AddonStreams>> { if (it.value.addonName in preferredServerNames) 0 else 1 }
            .thenBy { installedAddonOrder.indexOf(it.value.addonName).let { i -> if (i < 0) Int.MAX_VALUE else i } }
            .thenBy { it.index }
    ).map { it.value }

    /**
     * The stream to auto-play from [streams] (already ordered), or null to let the user choose.
     *
     * Only playable streams count: one with a url, or a torrent a debrid service has cached when
     * [allowCachedAutoSelection]. With [StreamAutoPlaySource.SELECTED_SOURCES] only streams of the
     * selected addons (by name) or plugins (by source name) count. A stream of the same binge
     * group as the last one played wins in any mode when [bingeGroupMatchingEnabled]; otherwise
     * [StreamAutoPlayMode.FIRST_STREAM] takes the first, [StreamAutoPlayMode.REGEX_MATCH] the first
     * whose name, title or description matches [regex] (an invalid pattern matches nothing), and
     * [StreamAutoPlayMode.MANUAL] none.
     */
    fun selectAutoPlayStream(
        streams: List<Stream>,
        mode: StreamAutoPlayMode,
        regex: String,
        source: StreamAutoPlaySource,
        installedAddonNames: Set<String>,
        selectedAddons: Set<String>,
        selectedPlugins: Set<String>,
        bingeGroup: String?,
        allowCachedAutoSelection: Boolean,
        bingeGroupMatchingEnabled: Boolean,
    ): Stream? {
        val candidates = streams.filter { stream ->
            val playable = stream.streamUrl != null ||
                (allowCachedAutoSelection && stream.isTorrent &&
                    stream.debridCacheStatus?.state == StreamDebridCacheState.CACHED)
            playable && (source == StreamAutoPlaySource.ALL_SOURCES || stream.isSelected(installedAddonNames, selectedAddons, selectedPlugins))
        }
        if (bingeGroupMatchingEnabled && !bingeGroup.isNullOrBlank()) {
            candidates.firstOrNull { it.behaviorHints?.bingeGroup == bingeGroup }?.let { return it }
        }
        return when (mode) {
            StreamAutoPlayMode.MANUAL -> null
            StreamAutoPlayMode.FIRST_STREAM -> candidates.firstOrNull()
            StreamAutoPlayMode.REGEX_MATCH -> {
                val pattern = regex.takeIf { it.isNotBlank() }
                    ?.let { runCatching { Regex(it, RegexOption.IGNORE_CASE) }.getOrNull() }
                    ?: return null
                candidates.firstOrNull { stream ->
                    listOfNotNull(stream.name, stream.title, stream.description).any { pattern.containsMatchIn(it) }
                }
            }
        }
    }

    private fun Stream.isSelected(installedAddonNames: Set<String>, selectedAddons: Set<String>, selectedPlugins: Set<String>): Boolean {
        val plugin = pluginSourceName?.takeIf { it.isNotBlank() }
        return if (plugin != null && addonName !in installedAddonNames) plugin in selectedPlugins else addonName in selectedAddons
    }
}
