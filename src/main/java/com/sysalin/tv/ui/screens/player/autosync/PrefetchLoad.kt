package com.sysalin.tv.ui.screens.player.autosync

/**
 * Warms the cue timeline by loading it once and discarding the result.
 */
internal suspend fun prefetchLoad(sourceUrl: String, sourceHeaders: Map<String, String>) {
    // The result is discarded, but any exception from load still reaches the caller.
    EmbeddedSubtitleTimelineLoader.load(sourceUrl, sourceHeaders)
}
