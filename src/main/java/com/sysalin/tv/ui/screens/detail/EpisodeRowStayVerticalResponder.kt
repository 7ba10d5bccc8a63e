/*
 * Bring-into-view responder that collapses the requested rect to a zero-height line at the top
 * while an episode restore is pending or the last D-pad key was left or right. This keeps
 * ancestors from scrolling vertically, and the node never scrolls anything itself.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.relocation.BringIntoViewResponder
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect

internal class EpisodeRowStayVerticalResponder(
    private val pendingRestoreType: MutableState<RestoreTarget?>,
    private val lastDetailDpadKey: MutableIntState
) : BringIntoViewResponder {
    override fun calculateRectForParent(localRect: Rect): Rect {
        val isEpisodeRestore = pendingRestoreType.value == RestoreTarget.EPISODE
        val isHorizontalNav = lastDetailDpadKey.value == android.view.KeyEvent.KEYCODE_DPAD_LEFT ||
            lastDetailDpadKey.value == android.view.KeyEvent.KEYCODE_DPAD_RIGHT
        return if (isEpisodeRestore || isHorizontalNav) {
            // Left and right are kept, so horizontal scrolling still follows focus. Top and bottom
            // both become 0, so there is no vertical extent to reveal.
            Rect(localRect.left, 0f, localRect.right, 0f)
        } else {
            localRect
        }
    }

    /**
     * No scrolling happens here, so only the rect from calculateRectForParent reaches the
     * ancestors.
     */
    override suspend fun bringChildIntoView(localRect: () -> Rect?) {
        // Intentionally a no-op.
    }
}
