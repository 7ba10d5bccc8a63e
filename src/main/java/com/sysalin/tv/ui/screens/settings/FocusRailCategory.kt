/*
 * Moves focus onto a settings category's rail item. It scrolls the item into view, retries the
 * item's focus request once per frame for about 200 ms, and then falls back to the rail container.
 * The shared railFocusAttempt counter works as a token: once it no longer equals attempt, the
 * retries and the fallback stop. Cleanup then leaves the shared state to whichever attempt is
 * current.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.Job

internal suspend fun focusRailCategory(
    category: SettingsCategory,
    visibleSections: List<SettingsSectionSpec>,
    railListState: LazyListState,
    railFocusRequesters: Map<SettingsCategory, FocusRequester>,
    railFocusAttempt: MutableLongState,
    attempt: Long,
    railRestoringCategory: MutableState<SettingsCategory?>,
    railHadFocus: MutableState<Boolean>,
    railContainerFocusRequester: FocusRequester,
    railFallbackAttempt: MutableLongState,
    railFocusJob: MutableState<Job?>,
) {
    try {
        // Scroll the rail to the category if it's off-screen.
        val index = visibleSections.indexOfFirst { it.category == category }
        if (index >= 0 && !railListState.isItemVisible(index)) {
            // A failed scroll is ignored, so the focus retries below still run.
            runCatching { railListState.scrollToItem(index) }
        }

        // Wait up to ~200ms for the rail item composable to attach and take focus,
        // retrying once per frame.
        val deadline = System.nanoTime() + 200_000_000L
        var focused = false
        // The loop ends on success, when railFocusAttempt moves past this attempt, or once the 200
        // ms deadline passes.
        while (!focused && attempt == railFocusAttempt.longValue && System.nanoTime() < deadline) {
            val req = railFocusRequesters[category]
            // A missing requester or a thrown exception counts as not focused, so the loop keeps
            // retrying.
            focused = req?.let { runCatching { it.requestFocus() }.getOrDefault(false) } ?: false
            if (!focused) {
                // Waiting one frame gives composition a chance to attach the item before the next
                // request.
                withFrameNanos { }
            }
        }

        // Fall back to the rail container when the item never took focus.
        if (!focused && !railHadFocus.value && attempt == railFocusAttempt.longValue) {
            // The fallback is recorded only if the container actually accepted focus.
            val requested = runCatching { railContainerFocusRequester.requestFocus() }.getOrDefault(false)
            if (requested) {
                railFallbackAttempt.longValue = attempt
            }
        }
    } finally {
        // The finally block also runs on cancellation, and only the current attempt clears the
        // restoring category and job, so a superseded job cannot wipe a newer job's state.
        if (attempt == railFocusAttempt.longValue) {
            railRestoringCategory.value = null
            railFocusJob.value = null
        }
    }
}
