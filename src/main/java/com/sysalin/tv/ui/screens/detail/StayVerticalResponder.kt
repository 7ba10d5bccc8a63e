package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.relocation.BringIntoViewResponder
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect

/**
 * Keeps the page from scrolling vertically when a card requests to be brought into view.
 *
 * While the function held by [allowPageScrollState] returns true, the rect is passed on unchanged.
 * Otherwise it is collapsed vertically (top and bottom 0), keeping only its horizontal extent, so
 * parents may scroll horizontally but not vertically.
 */
internal class StayVerticalResponder(
    private val allowPageScrollState: State<() -> Boolean>,
) : BringIntoViewResponder {
    /**
     * The state is read on every call, so the latest function decides each request.
     */
    override fun calculateRectForParent(localRect: Rect): Rect =
        if (allowPageScrollState.value()) {
            localRect
        } else {
            // A zero-height rect at top 0 gives parents no vertical target, while its left and
            // right still let a horizontal row scroll to the card.
            Rect(
                left = localRect.left,
                top = 0f,
                right = localRect.right,
                bottom = 0f,
            )
        }

    override suspend fun bringChildIntoView(localRect: () -> Rect?) = Unit
}
