package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun CoroutineScope.goToTrailersFocus(
    hasVisiblePeopleTabs: Boolean,
    trailerTabFocusRequester: FocusRequester,
    trailerSectionFocusRequester: FocusRequester,
    listState: LazyListState,
    khPeopleTabsIndex: Int
) {
    val primaryRequester = if (hasVisiblePeopleTabs) {
        trailerTabFocusRequester
    } else {
        trailerSectionFocusRequester
    }

    // A thrown exception counts as a failed request, so the retry loops keep going.
    fun tryRequest(requester: FocusRequester): Boolean = try {
        requester.requestFocus(FocusDirection.Enter)
    } catch (_: Throwable) {
        false
    }

    // Land on the trailer tab when people tabs are visible, otherwise on the
    // trailer section, scrolling the list until the target can take focus.
    var focused = false
    // Up to 40 frames, each waiting for layout before trying. If past the people tabs, jump back
    // to them; otherwise scroll down 240 px.
    for (attempt in 0 until 40) {
        withFrameNanos { }
        focused = tryRequest(primaryRequester)
        if (focused) break
        when {
            listState.firstVisibleItemIndex >= khPeopleTabsIndex ->
                listState.scrollToItem(khPeopleTabsIndex)
            else ->
                listState.scrollBy(240f)
        }
    }

    // Without people tabs, the primary target already was the trailer section.
    if (!focused || !hasVisiblePeopleTabs) return

    // Once the trailer tab has focus, continue on to the trailer section.
    delay(420)
    repeat(30) {
        withFrameNanos { }
        if (tryRequest(trailerSectionFocusRequester)) return
    }
}
