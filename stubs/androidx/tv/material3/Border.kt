// Stand-in for androidx.tv:tv-material (package androidx.tv.material3), which no reachable
// registry serves. Written from this app's call sites: Border (stroke, inset, shape; None) and
// Glow (elevationColor, elevation; None) values, plus the border drawing the components use.
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * A border drawn around a component: [border] is the stroke, a positive [inset] grows the outline
 * outward, and [shape] is the outline (by default the component's own shape).
 */
class Border(
    val border: BorderStroke,
    val inset: Dp = 0.dp,
    val shape: Shape = ComponentShape,
) {
    override fun equals(other: Any?): Boolean =
        other is Border && border == other.border && inset == other.inset && shape == other.shape

    override fun hashCode(): Int = (border.hashCode() * 31 + inset.hashCode()) * 31 + shape.hashCode()

    override fun toString(): String = "Border(border=$border, inset=$inset, shape=$shape)"

    companion object {
        val None: Border = Border(BorderStroke(0.dp, Color.Transparent), 0.dp, RectangleShape)
    }
}

/** A coloured shadow of [elevation] behind a component. */
class Glow(val elevationColor: Color, val elevation: Dp) {
    override fun equals(other: Any?): Boolean =
        other is Glow && elevationColor == other.elevationColor && elevation == other.elevation

    override fun hashCode(): Int = elevationColor.hashCode() * 31 + elevation.hashCode()

    override fun toString(): String = "Glow(elevationColor=$elevationColor, elevation=$elevation)"

    companion object {
        val None: Glow = Glow(Color.Transparent, 0.dp)
    }
}

/** Default shape of a Border: "use the shape of the component the border is drawn on". */
private object ComponentShape : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline =
        RectangleShape.createOutline(size, layoutDirection, density)

    override fun toString(): String = "ComponentShape"
}

/** Draws [border] over the content, on [componentShape] unless the border has its own shape. */
internal fun Modifier.tvBorder(border: Border, componentShape: Shape): Modifier {
    if (border == Border.None) return this
    val shape = if (border.shape === ComponentShape) componentShape else border.shape
    return drawWithCache {
        // A zero (hairline) width still draws one pixel.
        val width = if (border.border.width == Dp.Hairline) 1f else border.border.width.toPx()
        val inset = border.inset.toPx()
        val outline = shape.createOutline(
            Size(
                (size.width + 2 * inset - width).coerceAtLeast(0f),
                (size.height + 2 * inset - width).coerceAtLeast(0f),
            ),
            layoutDirection,
            this,
        )
        val stroke = Stroke(width)
        onDrawWithContent {
            drawContent()
            translate(width / 2 - inset, width / 2 - inset) {
                drawOutline(outline, border.border.brush, style = stroke)
            }
        }
    }
}
