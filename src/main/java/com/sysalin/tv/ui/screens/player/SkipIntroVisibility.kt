package com.sysalin.tv.ui.screens.player

/** How long the skip prompt stays before it hides itself. */
internal const val SKIP_INTRO_AUTO_HIDE_MS = 10_000

/** Time left of the auto-hide countdown at [progress] (0..1), so an interrupted countdown resumes. */
internal fun skipIntroAutoHideRemainingMs(progress: Float): Int =
    ((1f - progress.coerceIn(0f, 1f)) * SKIP_INTRO_AUTO_HIDE_MS).toInt()

/**
 * The prompt shows for an interval until it auto-hides; a dismissed prompt still shows while the
 * controls are visible.
 */
internal fun isSkipIntroButtonVisible(
    hasInterval: Boolean,
    dismissed: Boolean,
    controlsVisible: Boolean,
    autoHidden: Boolean,
): Boolean = hasInterval && !autoHidden && (!dismissed || controlsVisible)
