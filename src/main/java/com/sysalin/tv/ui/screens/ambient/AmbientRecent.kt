package com.sysalin.tv.ui.screens.ambient

import kotlin.collections.ArrayDeque

/** Keeps a slice of slide ids that have already been on screen so a rebuilt playlist fronts the slides that have not been shown yet. */
internal object AmbientRecent {
    private const val KEEP = 160
    private val shown = ArrayDeque<String>()

    @Synchronized
    fun record(id: String) {
        // Removing first keeps each id once and moves a repeat to the newest end.
        shown.remove(id)
        shown.addLast(id)
        while (shown.size > KEEP) shown.removeFirst()
    }

    /** Shuffled order with the least-recently-shown slides first; ties keep the shuffle. */
    @Synchronized
    fun order(slides: List<AmbientSlide>): List<AmbientSlide> {
        val rank = shown.withIndex().associate { (index, id) -> id to index }
        // Unshown ids rank -1, so they lead; shown ones follow oldest first.
        return slides.shuffled().sortedBy { rank[it.id] ?: -1 }
    }

    @Synchronized
    fun clear() = shown.clear()
}
