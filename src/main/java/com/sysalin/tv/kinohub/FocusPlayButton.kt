/*
 * Requests focus on the play requester, discarding any exception requestFocus throws.
 */
package com.sysalin.tv.kinohub

import androidx.compose.ui.focus.FocusRequester

internal fun focusPlayButton(play: FocusRequester) {
    runCatching { play.requestFocus() }
}
