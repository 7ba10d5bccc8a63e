package com.sysalin.tv.ui.screens.detail

/** A playback position or span as "m:ss", or "h:mm:ss" from one hour on; negatives count as 0. */
fun formatPlaybackTime(ms: Long): String {
    val total = (ms / 1000).coerceAtLeast(0)
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}
