package com.sysalin.tv.ui.screens.player.autosync

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Builds the cue timeline on the IO dispatcher. */
internal suspend fun loadAndCacheLoaded(
    sourceUrl: String,
    sourceHeaders: Map<String, String>,
): IndexedEmbeddedTimeline = withContext(Dispatchers.IO) {
    // Callers may be on the main thread, but the load itself always runs on the IO dispatcher.
    EmbeddedSubtitleTimelineLoader.loadMatroskaCueIndex(sourceUrl, sourceHeaders)
}
