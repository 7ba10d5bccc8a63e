/*
 * Checks the episode options key handlers against Compose key events built from Android ones:
 * which presses each handler consumes, and which step, -1 or 1, it sends to its callback. Both
 * handlers append to one list, so the order of steps is checked as well.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.input.key.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.view.KeyEvent as AndroidKeyEvent

@RunWith(RobolectricTestRunner::class)
class EpisodeOptionsKeysTest {
    /**
     * Wraps a framework event with down time 0; only the action, key code, event time and repeat
     * count vary.
     */
    private fun key(code: Int, action: Int = AndroidKeyEvent.ACTION_DOWN, time: Long = 0L, repeat: Int = 0) =
        KeyEvent(AndroidKeyEvent(0L, time, action, code, repeat))

    @Test
    fun dpadStepsFollowLayoutDirectionAndActions() {
        val steps = mutableListOf<Int>()
        val rtl = EpisodeOptionsDpadKeyHandler(true, { steps += it }, true, ScrollState(0), CoroutineScope(Dispatchers.Unconfined))
        // In RTL, right steps back, which always navigates; left steps forward, held back by the actions.
        assertTrue(rtl(key(AndroidKeyEvent.KEYCODE_DPAD_RIGHT)))
        assertFalse(rtl(key(AndroidKeyEvent.KEYCODE_DPAD_LEFT)))
        // The release of the same key is not consumed and adds no step; only the press moves.
        assertFalse(rtl(key(AndroidKeyEvent.KEYCODE_DPAD_RIGHT, AndroidKeyEvent.ACTION_UP)))
        val select = EpisodeOptionsSelectKeyHandler({ steps += it }, isRtl = false, isNoneStyle = false)
        assertTrue(select(key(AndroidKeyEvent.KEYCODE_DPAD_RIGHT)))
        assertFalse(select(key(AndroidKeyEvent.KEYCODE_DPAD_LEFT)))
        // The -1 comes from the RTL handler's right press and the 1 from the LTR select handler's
        // right press; no unconsumed press added a step.
        assertEquals(listOf(-1, 1), steps)
    }
}
