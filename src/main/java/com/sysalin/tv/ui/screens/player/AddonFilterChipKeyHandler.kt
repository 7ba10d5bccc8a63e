/*
 * Turns key-down events on a row of addon filter chips into one-step focus moves, and is itself
 * the key callback through its function type. Held-key repeats are throttled first, then Up goes
 * to the optional callback, and Left or Right step a clamped chip index, mirrored for
 * right-to-left layouts. Each move hands all the shared state to moveFocusTo.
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
import java.util.concurrent.atomic.AtomicLong

// Minimum time between handled key repeats while a direction key is held.
private const val KEY_REPEAT_DISPATCH_INTERVAL_MS = 112L

/**
 * Holds only references; the throttle timestamp lives in the AtomicLong passed in, so it lasts as
 * long as the caller keeps that object.
 */
internal class AddonFilterChipKeyHandler(
    private val lastKeyRepeatDispatch: AtomicLong,
    private val onUpKey: (() -> Unit)?,
    private val hasRefresh: Boolean,
    private val orderedNames: List<String>,
    private val isRtl: Boolean,
    private val focusedChipIndex: MutableState<Int>,
    private val scope: CoroutineScope,
    private val onAddonSelected: (String?) -> Unit,
    private val refreshHasFocus: MutableState<Boolean>,
    private val chipListState: LazyListState,
    private val focusRequesters: List<FocusRequester>,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeKeyEvent = keyEvent.nativeKeyEvent
        // Key-up and other actions return false, leaving them to other handlers.
        if (nativeKeyEvent.action != AndroidKeyEvent.ACTION_DOWN) return false
        // Only repeats are throttled; a first press always passes and leaves the timestamp
        // unchanged. With the last dispatch at 1000 ms, a repeat at 1050 ms is consumed with no
        // action (50 < 112), while one at 1120 ms is handled and stores 1120.
        if (nativeKeyEvent.repeatCount > 0) {
            val now = SystemClock.uptimeMillis()
            if (now - lastKeyRepeatDispatch.get() < KEY_REPEAT_DISPATCH_INTERVAL_MS) return true
            lastKeyRepeatDispatch.set(now)
        }
        val key = keyEvent.key
        if (key == Key.DirectionUp) {
            // The local copy lets the nullable property be smart-cast for the call. Without
            // onUpKey, Up reaches the when below and returns false.
            val onUpKey = onUpKey
            if (onUpKey != null) {
                onUpKey()
                return true
            }
        }
        // Valid indices run from 0 to maxIndex inclusive, one slot more than the names and one
        // more again with hasRefresh; 3 names plus a refresh give indices 0 to 4.
        val maxIndex = if (hasRefresh) orderedNames.size + 1 else orderedNames.size
        // Clamping keeps a stale stored index, such as one left after the name list shrank, inside
        // that range before stepping from it.
        val currentIndex = focusedChipIndex.value.coerceIn(0, maxIndex)
        return when (key) {
            Key.DirectionLeft -> {
                // In right-to-left layouts Left moves toward higher indices and Right toward lower
                // ones.
                if (isRtl) {
                    if (currentIndex < maxIndex) {
                        moveFocusTo(
                            targetIndex = currentIndex + 1,
                            hasRefresh = hasRefresh,
                            scope = scope,
                            orderedNames = orderedNames,
                            onAddonSelected = onAddonSelected,
                            focusedChipIndex = focusedChipIndex,
                            refreshHasFocus = refreshHasFocus,
                            chipListState = chipListState,
                            focusRequesters = focusRequesters,
                        )
                    }
                } else {
                    if (currentIndex > 0) {
                        moveFocusTo(
                            targetIndex = currentIndex - 1,
                            hasRefresh = hasRefresh,
                            scope = scope,
                            orderedNames = orderedNames,
                            onAddonSelected = onAddonSelected,
                            focusedChipIndex = focusedChipIndex,
                            refreshHasFocus = refreshHasFocus,
                            chipListState = chipListState,
                            focusRequesters = focusRequesters,
                        )
                    }
                }
                // True even at either end of the row, where no move happens, so the press is still
                // consumed there.
                true
            }
            Key.DirectionRight -> {
                if (isRtl) {
                    if (currentIndex > 0) {
                        moveFocusTo(
                            targetIndex = currentIndex - 1,
                            hasRefresh = hasRefresh,
                            scope = scope,
                            orderedNames = orderedNames,
                            onAddonSelected = onAddonSelected,
                            focusedChipIndex = focusedChipIndex,
                            refreshHasFocus = refreshHasFocus,
                            chipListState = chipListState,
                            focusRequesters = focusRequesters,
                        )
                    }
                } else {
                    if (currentIndex < maxIndex) {
                        moveFocusTo(
                            targetIndex = currentIndex + 1,
                            hasRefresh = hasRefresh,
                            scope = scope,
                            orderedNames = orderedNames,
                            onAddonSelected = onAddonSelected,
                            focusedChipIndex = focusedChipIndex,
                            refreshHasFocus = refreshHasFocus,
                            chipListState = chipListState,
                            focusRequesters = focusRequesters,
                        )
                    }
                }
                true
            }
            else -> false
        }
    }
}
