package com.sysalin.tv.ui.theme

/** Motion tokens. */
object SysalinMotion {
    val tokens: SysalinMotionTokens = SysalinMotionTokens()
}

class SysalinMotionTokens(
    val durations: SysalinDurations = SysalinDurations(),
)

/** Durations in milliseconds: overlay is the tween length of the loading overlay. */
class SysalinDurations(
    val overlay: Int = 400,
)

/** Focus tokens. */
object SysalinFocus {
    val tokens: SysalinFocusTokens = SysalinFocusTokens()
}

/**
 * scrollViewportTarget is the fraction of the viewport where a focused item's centre is brought
 * to when scrolling.
 */
class SysalinFocusTokens(
    val scrollViewportTarget: Float = 0.3f,
)
