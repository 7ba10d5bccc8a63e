/*
 * Pairs a reference start-and-count span with a target span and a cost.
 */
package com.sysalin.tv.ui.screens.player.autosync

data class AutoSyncCueGroup(
    val referenceStartIndex: Int,
    val referenceCount: Int,
    val targetStartIndex: Int,
    val targetCount: Int,
    val cost: Double,
)
