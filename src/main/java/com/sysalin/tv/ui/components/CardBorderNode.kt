/*
 * Draws a stroked border over the node's content. The content is drawn first, then the outline is
 * stroked with the border's brush and pushed outward by the border inset. The Stroke is kept
 * between frames. The outline comes from an OutlineCache.
 */
package com.sysalin.tv.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.node.DrawModifierNode
import androidx.tv.material3.Border

internal class CardBorderNode(
    var shape: Shape,
    var border: Border,
) : Modifier.Node(), DrawModifierNode {

    private var stroke: Stroke? = null
    private val outlineCache = OutlineCache()

    override fun ContentDrawScope.draw() {
        drawContent()

        // Uses the node's own shape when the border still has the default shape.
        val shape = if (border.shape == DefaultBorderShape) shape else border.shape
        val strokeWidthPx = border.border.width.toPx()

        // Reuses the last Stroke unless the pixel width changed. For example, 2.dp at density 1.5
        // gives 3f, so a density change builds a new Stroke.
        val cachedStroke = stroke?.takeIf { it.width == strokeWidthPx }
            ?: Stroke(width = strokeWidthPx, cap = StrokeCap.Round).also {
                stroke = it
            }

        // Negating the inset grows the drawing bounds: an inset of 4px becomes -4px, which
        // enlarges each side by 4px.
        val insetPx = (-border.inset).toPx()
        drawContext.transform.inset(insetPx, insetPx, insetPx, insetPx)
        try {
            drawOutline(
                outline = outlineCache.get(shape, size, layoutDirection, this),
                brush = border.border.brush,
                alpha = 1f,
                style = cachedStroke,
            )
        } finally {
            // Restores the bounds even if drawing throws, so later drawing in this scope is not
            // left offset.
            drawContext.transform.inset(-insetPx, -insetPx, -insetPx, -insetPx)
        }
    }
}
