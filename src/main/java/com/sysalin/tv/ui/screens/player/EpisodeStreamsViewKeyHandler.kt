/*
 * Handles key-down events on the addon filter chip row: it steps the filter left or right and
 * throttles held keys. The cycle is null (no filter) followed by orderedAddonNames. Each step
 * passes the chosen name to onAddonFilterSelectedGuarded. In right-to-left layouts, Left steps
 * forward through the cycle and Right steps back.
 */
package com.sysalin.tv.ui.screens.player

import android.os.SystemClock
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.util.concurrent.atomic.AtomicLong

internal class EpisodeStreamsViewKeyHandler(
    private val lastKeyRepeatDispatchRef: AtomicLong,
    private val orderedAddonNames: List<String>,
    private val uiState: PlayerUiState,
    private val isRtl: Boolean,
    private val userMovedFromFirstResult: MutableState<Boolean>,
    private val chipFocusRequesters: List<FocusRequester>,
    private val addonFocusRequesters: Map<String, FocusRequester>,
    private val scope: CoroutineScope,
    private val onAddonFilterSelected: (String?) -> Unit,
    private val focusJob: MutableState<Job?>,
    private val chipListState: LazyListState
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeEvent = keyEvent.nativeKeyEvent
        if (nativeEvent.action != android.view.KeyEvent.ACTION_DOWN) return false
        // Throttle held-key repeats: swallow repeats arriving faster than 112 ms apart
        if (nativeEvent.repeatCount > 0) {
            val now = SystemClock.uptimeMillis()
            val last = lastKeyRepeatDispatchRef.get()
            if (now - last < 112L) {
                return true
            }
            lastKeyRepeatDispatchRef.set(now)
        }
        // Down sets the flag before the empty-list check but is not consumed here, because it
        // falls to the else branch below.
        if (keyEvent.key == Key.DirectionDown) {
            userMovedFromFirstResult.value = true
        }
        // With no addons there is nothing to cycle, so Left and Right are passed on as well.
        if (orderedAddonNames.isEmpty()) return false

        // The null filter comes first, followed by the addon names in chip order
        val filterCycle = listOf<String?>(null) + orderedAddonNames
        // This is -1 when the current filter is not in the cycle; then only the forward step can
        // move, and it goes to the null entry.
        val currentIndex = filterCycle.indexOf(uiState.episodeSelectedAddonFilter)

        fun navigateChip(addonName: String?) {
            onAddonFilterSelectedGuarded(
                chipFocusRequesters,
                addonFocusRequesters,
                scope,
                onAddonFilterSelected,
                userMovedFromFirstResult,
                focusJob,
                chipListState,
                addonName
            )
        }

        // Left and Right return true even at either end of the cycle where no step happens.
        // Example: with names [A, B] and filter A the index is 1, so in left-to-right Right
        // selects B and Left selects null.
        return when (keyEvent.key) {
            Key.DirectionLeft -> {
                if (isRtl) {
                    if (currentIndex < filterCycle.lastIndex) {
                        navigateChip(filterCycle[currentIndex + 1])
                    }
                } else {
                    if (currentIndex > 0) {
                        navigateChip(filterCycle[currentIndex - 1])
                    }
                }
                true
            }
            Key.DirectionRight -> {
                if (isRtl) {
                    if (currentIndex > 0) {
                        navigateChip(filterCycle[currentIndex - 1])
                    }
                } else {
                    if (currentIndex < filterCycle.lastIndex) {
                        navigateChip(filterCycle[currentIndex + 1])
                    }
                }
                true
            }
            else -> false
        }
    }
}
