// Stand-in for androidx.tv:tv-material (package androidx.tv.material3), which no reachable
// registry serves. Written from this app's call sites: Card and CardDefaults.shape / colors /
// scale / border with their CardShape, CardColors, CardScale and CardBorder values.
package androidx.tv.material3

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** A focusable, clickable card styled per focused / pressed state; content is laid out in a Column. */
@Composable
fun Card(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    shape: CardShape = CardDefaults.shape(),
    colors: CardColors = CardDefaults.colors(),
    scale: CardScale = CardDefaults.scale(),
    border: CardBorder = CardDefaults.border(),
    content: @Composable ColumnScope.() -> Unit,
) {
    // Unlike tv-material's Card, which also takes a glow, this stub draws none.
    TvClickableSurface(
        onClick = onClick,
        onLongClick = onLongClick,
        enabled = true,
        selected = false,
        role = null,
        modifier = modifier,
        shape = shape.values,
        containerColor = colors.container,
        contentColor = colors.content,
        scale = scale.values,
        border = border.values,
    ) {
        Column(content = content)
    }
}

class CardShape internal constructor(internal val values: Styled<Shape>)

class CardColors internal constructor(
    internal val container: Styled<Color>,
    internal val content: Styled<Color>,
)

class CardScale internal constructor(internal val values: Styled<Float>)

class CardBorder internal constructor(internal val values: Styled<Border>)

object CardDefaults {
    fun shape(
        shape: Shape = RoundedCornerShape(8.dp),
        focusedShape: Shape = shape,
        pressedShape: Shape = shape,
    ): CardShape = CardShape(Styled(normal = shape, focused = focusedShape, pressed = pressedShape))

    @Composable
    @ReadOnlyComposable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor: Color = contentColorFor(containerColor),
        focusedContainerColor: Color = containerColor,
        focusedContentColor: Color = contentColorFor(focusedContainerColor),
        pressedContainerColor: Color = focusedContainerColor,
        pressedContentColor: Color = focusedContentColor,
    ): CardColors = CardColors(
        container = Styled(normal = containerColor, focused = focusedContainerColor, pressed = pressedContainerColor),
        content = Styled(normal = contentColor, focused = focusedContentColor, pressed = pressedContentColor),
    )

    fun scale(
        scale: Float = 1f,
        focusedScale: Float = 1.1f,
        pressedScale: Float = scale,
    ): CardScale = CardScale(Styled(normal = scale, focused = focusedScale, pressed = pressedScale))

    fun border(
        border: Border = Border.None,
        focusedBorder: Border = border,
        pressedBorder: Border = focusedBorder,
    ): CardBorder = CardBorder(Styled(normal = border, focused = focusedBorder, pressed = pressedBorder))
}
