/*
 * Paints a blurred glow behind the content by filling the card's outline with a transparent paint
 * that carries a framework shadow layer. The paint is configured at creation and again on every
 * update. Each draw looks up the outline and draws it before the content.
 */
package com.sysalin.tv.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.node.DrawModifierNode

internal class CardGlowNode(
    private var shape: Shape,
    private var glowBlurRadiusPx: Float,
    private var color: Color,
) : Modifier.Node(), DrawModifierNode {

    /**
     * Kept across frames; only applyShadowLayer changes it.
     */
    private val paint = Paint()
    private val outlineCache = OutlineCache()

    init {
        applyShadowLayer()
    }

    /**
     * All three fields are set before the paint is rebuilt, because applyShadowLayer reads them.
     */
    fun update(shape: Shape, glowBlurRadiusPx: Float, color: Color) {
        this.shape = shape
        this.glowBlurRadiusPx = glowBlurRadiusPx
        this.color = color
        applyShadowLayer()
    }

    private fun applyShadowLayer() {
        paint.asFrameworkPaint().apply {
            // Keep paint fully transparent so only the shadow is visible.
            setColor(this@CardGlowNode.color.copy(alpha = 0f).toArgb())
            // Zero offsets centre the shadow on the shape so it spreads evenly; the blur radius
            // sets how far it reaches.
            setShadowLayer(glowBlurRadiusPx, 0f, 0f, this@CardGlowNode.color.toArgb())
        }
    }

    override fun ContentDrawScope.draw() {
        val canvas = drawContext.canvas
        val outline = outlineCache.get(shape, size, layoutDirection, this)
        // Rounded outlines are drawn over the full size, using the top-left corner radius for
        // every corner.
        when (outline) {
            is Outline.Rectangle -> canvas.drawRect(outline.rect, paint)
            is Outline.Rounded -> canvas.drawRoundRect(
                0f,
                0f,
                size.width,
                size.height,
                outline.roundRect.topLeftCornerRadius.x,
                outline.roundRect.topLeftCornerRadius.y,
                paint,
            )
            is Outline.Generic -> canvas.drawPath(outline.path, paint)
        }
        // Content is drawn after the glow so the glow stays behind it.
        drawContent()
    }
}
