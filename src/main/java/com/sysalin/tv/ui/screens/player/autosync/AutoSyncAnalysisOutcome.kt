/*
 * Enumerates the five fixed outcomes an auto-sync analysis can report.
 */
package com.sysalin.tv.ui.screens.player.autosync

enum class AutoSyncAnalysisOutcome {
    SUBTITLE_UNAVAILABLE,
    NO_SUBTITLE_TRACKS,
    NO_USABLE_REFERENCE,
    NO_FIT,
    INCONCLUSIVE,
}
