package com.sysalin.tv.ui.util

import android.view.KeyEvent

/** D-pad keys whose meaning follows the layout direction. */
object RtlKeyUtils {
    /**
     * The key that moves from the search field to the "clear history" button at the row's end:
     * right in a left-to-right layout, left in a right-to-left one.
     */
    fun getClearHistoryDpadKey(isRtl: Boolean): Int =
        if (isRtl) KeyEvent.KEYCODE_DPAD_LEFT else KeyEvent.KEYCODE_DPAD_RIGHT
}
