package com.sysalin.tv.kinohub

import androidx.compose.ui.focus.FocusRequester

/**
 * Requests focus on the hero's play button, ignoring any failure.
 */
suspend fun requestHeroPlayFocus(
    heroPlay: FocusRequester,
) {
    // A failed request leaves focus where it was and gives callers no signal.
    runCatching { heroPlay.requestFocus() }
}
