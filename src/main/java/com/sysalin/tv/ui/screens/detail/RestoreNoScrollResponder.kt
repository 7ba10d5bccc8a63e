package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.relocation.BringIntoViewResponder
import androidx.compose.ui.geometry.Rect

/**
 * Scroll responder used while restoring focus without scrolling. It swallows bring-into-view requests
 * (`calculateRectForParent` → empty rect, `bringChildIntoView` no-op), so parents are not scrolled.
 */
internal class RestoreNoScrollResponder : BringIntoViewResponder {
    /**
     * An empty rect leaves parents nothing to reveal, so no ancestor scrolls during restore.
     */
    override fun calculateRectForParent(localRect: Rect): Rect = Rect.Zero
    override suspend fun bringChildIntoView(localRect: () -> Rect?) = Unit
}
