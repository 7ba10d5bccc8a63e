/*
 * Groups blocks, and counts as empty when no block has text.
 */
package com.sysalin.tv.ui.screens.player

data class StyledSubtitleCues(
    val blocks: List<StyledSubtitleBlock> = emptyList()
) {
    val isEmpty: Boolean
        get() = blocks.all { it.text.isEmpty() }
}
