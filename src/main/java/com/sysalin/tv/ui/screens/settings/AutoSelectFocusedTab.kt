/*
 * Selects the category in focusedTabCategory through selectFocusedTab, waiting 140 ms first when
 * the previous call came 140 ms or less earlier.
 */
package com.sysalin.tv.ui.screens.settings

import android.os.SystemClock
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun autoSelectFocusedTab(
    selectFocusedTab: (SettingsCategory) -> Unit,
    focusedTabCategory: MutableState<SettingsCategory?>,
    lastRailFocusChangeMs: MutableLongState
) {
    val category = focusedTabCategory.value ?: return
    val now = SystemClock.uptimeMillis()
    val sinceLastChange = now - lastRailFocusChangeMs.longValue
    // The timestamp is stored before any wait, so calls at 1000 and 1100 ms measure 100 and delay;
    // the category selected after the wait is the one read before it.
    lastRailFocusChangeMs.longValue = now
    val delayMs = 140L
    // Rapid focus changes on the rail wait a moment before the tab is selected
    if (sinceLastChange <= delayMs) {
        delay(delayMs)
    }
    selectFocusedTab(category)
}
