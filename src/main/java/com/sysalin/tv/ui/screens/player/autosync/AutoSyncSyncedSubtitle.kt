package com.sysalin.tv.ui.screens.player.autosync

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// The subtitle track (identified by URL) that auto-sync has re-timed. Kept in memory only.
object AutoSyncSyncedSubtitle {
    /**
     * Null means no track is currently re-timed.
     */
    private val _url = MutableStateFlow<String?>(null)
    val url: StateFlow<String?> = _url.asStateFlow()

    /**
     * Replaces any earlier URL, so only the latest track keeps the mark.
     */
    fun mark(subtitleUrl: String) {
        _url.value = subtitleUrl
    }

    /** Forgets the re-timed subtitle. */
    fun clear() {
        _url.value = null
    }
}
