/*
 * Combines skip intervals from an API with those built from chapters. If either list is empty, the
 * other is returned unchanged, and for movies the API list wins outright. Otherwise it keeps one
 * interval per segmentCategory key, preferring chapter intervals, and appends every interval whose
 * category is null.
 */
@file:JvmName("ChapterSkipIntervalsKt")

package com.sysalin.tv.ui.screens.player

import com.sysalin.tv.data.repository.SkipInterval
import com.sysalin.tv.data.repository.segmentCategory

fun mergeSkipIntervals(
    apiIntervals: List<SkipInterval>,
    chapterIntervals: List<SkipInterval>,
    isMovie: Boolean = false
): List<SkipInterval> {
    if (chapterIntervals.isEmpty()) return apiIntervals
    if (apiIntervals.isEmpty()) return chapterIntervals
    if (isMovie && apiIntervals.isNotEmpty()) return apiIntervals
    // One interval per category; chapter intervals take precedence over API ones.
    val byType = linkedMapOf<String, SkipInterval>()
    chapterIntervals.forEach { interval ->
        val key = segmentCategory(interval.type) ?: return@forEach
        // Chapters are inserted first, so putIfAbsent lets the first chapter interval of a
        // category win and later API intervals of that category are skipped; the linked map keeps
        // first-insertion order.
        byType.putIfAbsent(key, interval)
    }
    apiIntervals.forEach { interval ->
        val key = segmentCategory(interval.type) ?: return@forEach
        byType.putIfAbsent(key, interval)
    }
    // Intervals with no category are never deduplicated, and each one from both sources is
    // appended after the categorised ones, chapter ones first.
    val unknown = (chapterIntervals + apiIntervals)
        .filter { segmentCategory(it.type) == null }
    return byType.values.toList() + unknown
}
