package com.sysalin.tv.ui.screens.player

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.unit.dp

// Headroom past the node bounds so content drawn slightly outside them is dimmed as well.
private val LAYER_OVERFLOW = 48.dp

/**
 * Darkens everything this modifier draws by [factor] (clamped to 0..1); a factor of one or
 * more leaves the modifier unchanged.
 *
 * Renders into an offscreen `saveLayer` on the platform canvas whose paint carries a
 * color-matrix filter scaling the RGB channels by [factor].
 */
fun Modifier.playerControlsBrightness(factor: Float): Modifier {
    // Short-circuit at neutral before drawWithCache, so no draw node is added at all.
    if (factor >= 1f) return this
    // Negative factors clamp to 0, which makes RGB fully black while alpha is kept.
    val dim = factor.coerceIn(0f, 1f)
    return drawWithCache {
        // Built inside the cache block, so the paint and bounds are recreated only when the size
        // or read state changes, not on every frame.
        val layerPaint = Paint().apply {
            colorFilter = ColorFilter.colorMatrix(
                ColorMatrix().apply { setToScale(dim, dim, dim, 1f) }
            )
        }
        val inflate = LAYER_OVERFLOW.toPx()
        val bounds = size.toRect().inflate(inflate)
        onDrawWithContent {
            drawIntoCanvas { canvas ->
                canvas.saveLayer(bounds, layerPaint)
                drawContent()
                // Must pair with saveLayer; it composites the layer through layerPaint's filter.
                canvas.restore()
            }
        }
    }
}
