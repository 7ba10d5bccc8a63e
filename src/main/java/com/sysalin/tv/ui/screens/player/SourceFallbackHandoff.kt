/*
 * Passes a playback URL and its tried-source record from one caller to the next through
 * process-wide volatile fields. take reads and clears both fields, and returns the record only
 * when the stored URL is among the URLs given.
 */
package com.sysalin.tv.ui.screens.player

/**
 * Holds source-fallback state for a single handoff; [take] clears it.
 */
internal object SourceFallbackHandoff {
    internal data class TriedSources(val keys: Set<String>, val attempts: Int) {
        companion object { val None = TriedSources(emptySet(), 0) }
    }

    @Volatile private var playbackUrl: String? = null
    @Volatile private var triedSources: TriedSources? = null

    fun set(url: String?, triedSources: TriedSources) {
        val normalizedUrl = url?.takeIf(String::isNotBlank)
        playbackUrl = normalizedUrl
        // A null or blank URL also clears the record, so the next take returns null.
        this.triedSources = normalizedUrl?.let { triedSources }
    }

    fun take(vararg urls: String): TriedSources? {
        val storedUrl = playbackUrl
        val storedSources = triedSources
        playbackUrl = null
        triedSources = null
        return storedSources.takeIf { storedUrl != null && storedUrl in urls }
    }
}
