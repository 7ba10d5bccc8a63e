package com.sysalin.tv

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Resets the back-press flag 2000 ms after it was set.
 */
class BackPressedReset(
    private val backPressedOnce: MutableState<Boolean>,
) {
    suspend fun execute() {
        if (backPressedOnce.value) {
            // Cancellation during this delay leaves the flag set.
            delay(2000L)
            backPressedOnce.value = false
        }
    }
}
