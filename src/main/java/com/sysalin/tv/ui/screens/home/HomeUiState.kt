/*
 * Derives Continue Watching decisions from an item and turns an item into a finished WatchProgress
 * record. Each item helper branches on the two kinds: InProgress, which wraps a progress record,
 * and NextUp, which wraps episode info. The hasAired flag decides both whether details open and
 * whether the item can be marked watched. The status key function stands apart and builds a lookup
 * string from an id and a type.
 */
package com.sysalin.tv.ui.screens.home

import com.sysalin.tv.domain.model.ContinueWatchingClickAction
import com.sysalin.tv.domain.model.WatchProgress

val ContinueWatchingItem.shuffleFocusKey: String?
    get() {
        // Without shuffle playback there is no key; with it, content id "tt1" gives
        // "cw_shuffle_tt1".
        if (!shufflePlayback) return null
        return when (this) {
            is ContinueWatchingItem.InProgress ->
                "cw_shuffle_${progress.contentId}"
            is ContinueWatchingItem.NextUp ->
                "cw_shuffle_${info.contentId}"
        }
    }

fun ContinueWatchingClickAction.opensDetails(item: ContinueWatchingItem): Boolean =
    when (this) {
        ContinueWatchingClickAction.STREAM -> false
        ContinueWatchingClickAction.DETAILS -> true
        // Only an unaired Next Up episode opens details; an aired one, or any InProgress item,
        // does not.
        ContinueWatchingClickAction.DETAILS_FOR_UPCOMING ->
            item is ContinueWatchingItem.NextUp && !item.info.hasAired
    }

/**
 * An unaired Next Up episode cannot be marked watched.
 */
fun ContinueWatchingItem.canMarkWatched(): Boolean = when (this) {
    is ContinueWatchingItem.InProgress -> true
    is ContinueWatchingItem.NextUp -> info.hasAired
}

/**
 * Synthesizes a "fully watched" WatchProgress for an item the user is about to
 * mark as watched. For Next Up entries, the episode thumbnail is preferred
 * over the backdrop when present.
 */
fun ContinueWatchingItem.toCompletedProgress(nowMs: Long = System.currentTimeMillis()): WatchProgress =
    when (this) {
        is ContinueWatchingItem.InProgress -> {
            // A zero or negative duration is clamped to 1, so position still equals duration; for
            // example, duration 0 gives 1/1.
            val total = progress.duration.coerceAtLeast(1L)
            WatchProgress(
                contentId = progress.contentId,
                contentType = progress.contentType,
                name = progress.name,
                poster = progress.poster,
                backdrop = progress.backdrop,
                logo = progress.logo,
                videoId = progress.videoId,
                season = progress.season,
                episode = progress.episode,
                episodeTitle = progress.episodeTitle,
                position = total,
                duration = total,
                lastWatched = nowMs,
                progressPercent = 100f
            )
        }
        is ContinueWatchingItem.NextUp -> {
            // With no real duration, position and duration are both set to 1, which makes a full
            // ratio.
            WatchProgress(
                contentId = info.contentId,
                contentType = info.contentType,
                name = info.name,
                poster = info.poster,
                backdrop = info.thumbnail ?: info.backdrop,
                logo = info.logo,
                videoId = info.videoId,
                season = info.season,
                episode = info.episode,
                episodeTitle = info.episodeTitle,
                position = 1L,
                duration = 1L,
                lastWatched = nowMs,
                progressPercent = 100f
            )
        }
    }

/**
 * Only the type is lowercased, so ("abc","Movie") and ("abc","movie") both give "movie|abc".
 */
fun homeItemStatusKey(itemId: String, itemType: String): String =
    "${itemType.lowercase()}|$itemId"
