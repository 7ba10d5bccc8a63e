/*
 * Steps the addon filter left or right through options, which is null (no filter) followed by
 * orderedAddonNames. The chosen option goes to onAddonFilterSelectedGuarded together with the
 * focus requesters, scope, focus job and chip list state. Held keys are throttled by a timestamp
 * kept in lastKeyRepeatDispatchRef, Up and Down set userMovedFromFirstResult, and isRtl swaps
 * which arrow moves forward. Once addons exist, Left and Right are always consumed; other keys
 * pass through.
 */
package com.sysalin.tv.ui.screens.player

import android.os.SystemClock
import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.util.concurrent.atomic.AtomicLong

/**
 * Minimum gap between handled auto-repeats, so a held arrow advances at most about nine steps per
 * second.
 */
private const val KEY_REPEAT_MIN_INTERVAL_MS = 112L

private class AddonFilterKeyHandler(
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
) : Function1<KeyEvent, Boolean> {

    override fun invoke(event: KeyEvent): Boolean {
        if (event.nativeKeyEvent.action != AndroidKeyEvent.ACTION_DOWN) return false
        // Only repeats are throttled, and only handled repeats update the timestamp, so a fresh
        // press always goes through. A repeat within 112 ms of the last handled one is consumed
        // without moving: with the last at 1000, a repeat at 1080 is dropped and one at 1120 is
        // handled.
        if (event.nativeKeyEvent.repeatCount > 0) {
            val now = SystemClock.uptimeMillis()
            if (now - lastKeyRepeatDispatchRef.get() < KEY_REPEAT_MIN_INTERVAL_MS) {
                return true
            }
            lastKeyRepeatDispatchRef.set(now)
        }
        // This runs before the empty check, so Up and Down mark the move even with no addons,
        // though they still return false below.
        if (event.key == Key.DirectionDown || event.key == Key.DirectionUp) {
            userMovedFromFirstResult.value = true
        }
        if (orderedAddonNames.isEmpty()) return false

        val allOption: String? = null
        val options = listOf(allOption) + orderedAddonNames
        // 0 when no filter is set; -1 for a filter missing from options, where only a forward step
        // works and it lands on options[0], which is null.
        val currentIndex = options.indexOf(uiState.sourceSelectedAddonFilter)

        return when (event.key) {
            Key.DirectionLeft -> {
                // With options [null, A, B] and A selected (index 1), Left picks B in RTL and null
                // in LTR.
                if (isRtl) {
                    if (currentIndex < options.lastIndex) onAddonFilterSelectedGuarded(
                        chipFocusRequesters,
                        addonFocusRequesters,
                        scope,
                        onAddonFilterSelected,
                        userMovedFromFirstResult,
                        focusJob,
                        chipListState,
                        options[currentIndex + 1]
                    )
                } else {
                    if (currentIndex > 0) onAddonFilterSelectedGuarded(
                        chipFocusRequesters,
                        addonFocusRequesters,
                        scope,
                        onAddonFilterSelected,
                        userMovedFromFirstResult,
                        focusJob,
                        chipListState,
                        options[currentIndex - 1]
                    )
                }
                // Returned even at either end of options, where nothing is selected.
                true
            }
            Key.DirectionRight -> {
                if (isRtl) {
                    if (currentIndex > 0) onAddonFilterSelectedGuarded(
                        chipFocusRequesters,
                        addonFocusRequesters,
                        scope,
                        onAddonFilterSelected,
                        userMovedFromFirstResult,
                        focusJob,
                        chipListState,
                        options[currentIndex - 1]
                    )
                } else {
                    if (currentIndex < options.lastIndex) onAddonFilterSelectedGuarded(
                        chipFocusRequesters,
                        addonFocusRequesters,
                        scope,
                        onAddonFilterSelected,
                        userMovedFromFirstResult,
                        focusJob,
                        chipListState,
                        options[currentIndex + 1]
                    )
                }
                true
            }
            else -> false
        }
    }
}
