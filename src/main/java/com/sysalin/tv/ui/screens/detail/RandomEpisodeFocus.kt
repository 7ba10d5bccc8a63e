/*
 * Focuses the random-episode target through the shared requestFocusAfterFrames helper.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestRandomEpisodeFocus(requester: FocusRequester) {
    requester.requestFocusAfterFrames()
}
