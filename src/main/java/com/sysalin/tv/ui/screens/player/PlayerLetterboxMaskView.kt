package com.sysalin.tv.ui.screens.player

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.ViewTreeObserver
import androidx.media3.ui.PlayerView

/**
 * View added to the [PlayerView] hierarchy directly below the subtitle view (see
 * [syncLetterboxMask]). It paints black bars over the regions the video surface does NOT
 * cover.
 *
 * `importantForAccessibility = NO` keeps it out of accessibility traversal; it is neither
 * focusable nor clickable.
 */
class PlayerLetterboxMaskView(
    context: Context,
    private val playerView: PlayerView
) : View(context) {

    private val paint = Paint().apply {
        color = Color.BLACK
        // Bar edges are whole pixels, so anti-aliasing would only soften them.
        isAntiAlias = false
    }

    private val videoBounds = RectF()
    private val lastVideoBounds = RectF()
    /**
     * -1 never matches a real size, so the first refresh always computes bars.
     */
    private var lastWidth = -1
    private var lastHeight = -1
    private var bars = emptyList<LetterboxBar>()

    // The video bounds are re-checked in every pre-draw pass of the view tree.
    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        refreshBars()
        // Returning true lets this draw pass continue.
        true
    }

    init {
        isFocusable = false
        isClickable = false
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnPreDrawListener(preDrawListener)
        refreshBars()
    }

    override fun onDetachedFromWindow() {
        // The listener is removed here; otherwise the observer would keep this view and keep
        // calling refreshBars.
        viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        for (bar in bars) {
            canvas.drawRect(bar.left, bar.top, bar.right, bar.bottom, paint)
        }
    }

    private fun refreshBars() {
        // Without a measurable video surface inside playerView the bounds are empty,
        // which yields no bars.
        val surface = playerView.videoSurfaceView
        if (surface == null || !boundsInAncestor(surface, playerView, videoBounds)) {
            // boundsInAncestor may have partly written videoBounds before returning false, so it
            // is cleared.
            videoBounds.setEmpty()
        }

        // Equal bounds and size give the same bars. Skipping here avoids invalidating on every
        // pre-draw.
        if (videoBounds == lastVideoBounds && width == lastWidth && height == lastHeight) {
            return
        }

        lastVideoBounds.set(videoBounds)
        lastWidth = width
        lastHeight = height
        bars = letterboxBars(
            width = width.toFloat(),
            height = height.toFloat(),
            videoLeft = videoBounds.left,
            videoTop = videoBounds.top,
            videoRight = videoBounds.right,
            videoBottom = videoBounds.bottom
        )
        invalidate()
    }
}
