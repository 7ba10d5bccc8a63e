/*
 * Defers loading the embedded subtitle timeline for one source key and headers until invoked.
 */
package com.sysalin.tv.ui.screens.player.autosync

internal class IndexedTimelineTask(
    private val sourceKey: String,
    private val sourceHeaders: Map<String, String>,
) {
    suspend operator fun invoke(): IndexedEmbeddedTimeline? =
        EmbeddedSubtitleTimelineLoader.load(sourceKey, sourceHeaders)
}
