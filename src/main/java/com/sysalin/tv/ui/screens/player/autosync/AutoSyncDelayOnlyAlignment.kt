/*
 * Holds offset, score, margin and passed segments; the override flag defaults to false.
 */
package com.sysalin.tv.ui.screens.player.autosync

data class AutoSyncDelayOnlyAlignment(
    val offsetMs: Double,
    val score: Double,
    val margin: Double,
    val segmentsPassed: Int,
    val stableSegmentMarginOverride: Boolean = false,
)
