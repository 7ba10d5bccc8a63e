package com.sysalin.tv.ui.screens.player

import android.graphics.RectF
import android.view.View
import android.widget.FrameLayout
import androidx.media3.ui.PlayerView
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Adds or removes [PlayerLetterboxMaskView]. It is inserted directly below the subtitle
 * view, so subtitles are drawn above the bars; without a subtitle view it goes on top.
 */
fun PlayerView.syncLetterboxMask(enabled: Boolean) {
    val maskView = findLetterboxMask()

    if (!enabled) {
        if (maskView != null) removeView(maskView)
        return
    }

    // Already present, so no second mask is added.
    if (maskView != null) return

    // indexOfChild gives -1 when the subtitle view is not a direct child. Inserting at its index
    // shifts the subtitle view up, which leaves the mask beneath it.
    val subtitleIndex = subtitleView?.let(::indexOfChild) ?: -1
    val insertAt = if (subtitleIndex >= 0) subtitleIndex else childCount
    addView(
        PlayerLetterboxMaskView(context, this),
        insertAt,
        FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    )
}

private fun PlayerView.findLetterboxMask(): PlayerLetterboxMaskView? {
    for (index in 0 until childCount) {
        val child = getChildAt(index)
        if (child is PlayerLetterboxMaskView) return child
    }
    return null
}

/**
 * Maps [view]'s bounds into [ancestor]'s coordinates, applying each view's transform matrix
 * and position. Returns false if the view has no size or [ancestor] is not one of its parents.
 */
internal fun boundsInAncestor(
    view: View,
    ancestor: View,
    out: RectF
): Boolean {
    if (view.width <= 0 || view.height <= 0) return false

    out.set(0f, 0f, view.width.toFloat(), view.height.toFloat())
    var current: View = view
    while (current !== ancestor) {
        // The transform is mapped before the layout offset because it acts in the view's own
        // coordinates. With rotation, out becomes the bounding box.
        current.matrix.mapRect(out)
        // A non-View parent means the top of the tree was reached without meeting ancestor.
        val parent = current.parent as? View ?: return false
        out.offset(
            (current.left - parent.scrollX).toFloat(),
            (current.top - parent.scrollY).toFloat()
        )
        current = parent
    }
    return true
}

fun letterboxBars(
    width: Float,
    height: Float,
    videoLeft: Float,
    videoTop: Float,
    videoRight: Float,
    videoBottom: Float
): List<LetterboxBar> {
    if (
        width <= 0f ||
        height <= 0f ||
        !videoLeft.isFinite() ||
        !videoTop.isFinite() ||
        !videoRight.isFinite() ||
        !videoBottom.isFinite()
    ) {
        return emptyList()
    }

    // Video edges are rounded outward, so bars never cover video pixels. For example, 10.6..1909.4
    // becomes 10..1910.
    val left = floor(videoLeft).coerceIn(0f, width)
    val top = floor(videoTop).coerceIn(0f, height)
    val right = ceil(videoRight).coerceIn(0f, width)
    val bottom = ceil(videoBottom).coerceIn(0f, height)
    // Empty bounds, such as 0,0,0,0 from setEmpty, produce no bars.
    if (right <= left || bottom <= top) return emptyList()

    return buildList {
        // Top and bottom bars span the full width, and side bars span only top..bottom, so no bars
        // overlap. For example, 1920x1080 with video 0,140,1920,940 gives only the top and bottom
        // bars.
        if (top > 0f) add(LetterboxBar(0f, 0f, width, top))
        if (bottom < height) add(LetterboxBar(0f, bottom, width, height))
        if (left > 0f) add(LetterboxBar(0f, top, left, bottom))
        if (right < width) add(LetterboxBar(right, top, width, bottom))
    }
}
