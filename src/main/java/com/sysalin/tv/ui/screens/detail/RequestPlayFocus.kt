/*
 * Suspends while asking playFocusRequester for focus via requestFocusAfterFrames.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestPlayFocus(playFocusRequester: FocusRequester) {
    playFocusRequester.requestFocusAfterFrames()
}
