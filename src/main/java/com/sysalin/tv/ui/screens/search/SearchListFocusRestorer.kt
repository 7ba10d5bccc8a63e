/*
 * Suspends until the list is scrolled to its first item, then focuses the input field and hides
 * the soft keyboard even if focusing failed.
 */
package com.sysalin.tv.ui.screens.search

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

suspend fun searchListFocusRestorer(
    listState: LazyListState,
    keyboardController: SoftwareKeyboardController?,
    lastInputFocusRequester: FocusRequester
) {
    listState.scrollToItem(0)
    runCatching { lastInputFocusRequester.requestFocus() }
    keyboardController?.hide()
}
