// Stand-in for androidx.tv:tv-material (package androidx.tv.material3), which no reachable
// registry serves. Written from this app's call sites: Surface (plain and clickable),
// SurfaceDefaults.colors and ClickableSurfaceDefaults.shape / colors / scale / border.
package androidx.tv.material3

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** A plain (not focusable) container in [colors] with an optional [border]. */
@Composable
fun Surface(
    modifier: Modifier = Modifier,
    shape: Shape = RectangleShape,
    colors: SurfaceColors = SurfaceDefaults.colors(),
    border: Border = Border.None,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(
        modifier = modifier
            .tvBorder(border, shape)
            .background(colors.containerColor, shape)
            .clip(shape),
        propagateMinConstraints = true,
    ) {
        CompositionLocalProvider(LocalContentColor provides colors.contentColor) { content() }
    }
}

/** A focusable, clickable container styled per focused / pressed / disabled state. */
@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    shape: ClickableSurfaceShape = ClickableSurfaceDefaults.shape(),
    colors: ClickableSurfaceColors = ClickableSurfaceDefaults.colors(),
    scale: ClickableSurfaceScale = ClickableSurfaceDefaults.scale(),
    border: ClickableSurfaceBorder = ClickableSurfaceDefaults.border(),
    content: @Composable BoxScope.() -> Unit,
) {
    TvClickableSurface(
        onClick = onClick,
        onLongClick = onLongClick,
        enabled = enabled,
        selected = false,
        role = null,
        modifier = modifier,
        shape = shape.values,
        containerColor = colors.container,
        contentColor = colors.content,
        scale = scale.values,
        border = border.values,
        content = content,
    )
}

class SurfaceColors internal constructor(internal val containerColor: Color, internal val contentColor: Color)

object SurfaceDefaults {
    @Composable
    @ReadOnlyComposable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surface,
        contentColor: Color = contentColorFor(containerColor),
    ): SurfaceColors = SurfaceColors(containerColor, contentColor)
}

class ClickableSurfaceShape internal constructor(internal val values: Styled<Shape>)

class ClickableSurfaceColors internal constructor(
    internal val container: Styled<Color>,
    internal val content: Styled<Color>,
)

class ClickableSurfaceScale internal constructor(internal val values: Styled<Float>)

class ClickableSurfaceBorder internal constructor(internal val values: Styled<Border>)

object ClickableSurfaceDefaults {
    /**
     * The defaults here are a fixed 8 dp rounded rectangle and a plain, non-composable function,
     * unlike tv-material, whose ClickableSurfaceDefaults.shape is a read-only composable that
     * defaults to MaterialTheme.shapes.medium.
     */
    fun shape(
        shape: Shape = RoundedCornerShape(8.dp),
        focusedShape: Shape = shape,
        pressedShape: Shape = shape,
        disabledShape: Shape = shape,
        focusedDisabledShape: Shape = disabledShape,
    ): ClickableSurfaceShape = ClickableSurfaceShape(
        Styled(
            normal = shape,
            focused = focusedShape,
            pressed = pressedShape,
            disabled = disabledShape,
            focusedDisabled = focusedDisabledShape,
        )
    )

    @Composable
    @ReadOnlyComposable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor: Color = contentColorFor(containerColor),
        focusedContainerColor: Color = MaterialTheme.colorScheme.inverseSurface,
        focusedContentColor: Color = contentColorFor(focusedContainerColor),
        pressedContainerColor: Color = focusedContainerColor,
        pressedContentColor: Color = focusedContentColor,
        disabledContainerColor: Color = containerColor.copy(alpha = containerColor.alpha * 0.4f),
        disabledContentColor: Color = contentColor.copy(alpha = contentColor.alpha * 0.6f),
    ): ClickableSurfaceColors = ClickableSurfaceColors(
        container = Styled(
            normal = containerColor,
            focused = focusedContainerColor,
            pressed = pressedContainerColor,
            disabled = disabledContainerColor,
        ),
        content = Styled(
            normal = contentColor,
            focused = focusedContentColor,
            pressed = pressedContentColor,
            disabled = disabledContentColor,
        ),
    )

    fun scale(
        scale: Float = 1f,
        focusedScale: Float = 1.1f,
        pressedScale: Float = scale,
        disabledScale: Float = scale,
        focusedDisabledScale: Float = disabledScale,
    ): ClickableSurfaceScale = ClickableSurfaceScale(
        Styled(
            normal = scale,
            focused = focusedScale,
            pressed = pressedScale,
            disabled = disabledScale,
            focusedDisabled = focusedDisabledScale,
        )
    )

    fun border(
        border: Border = Border.None,
        focusedBorder: Border = border,
        pressedBorder: Border = focusedBorder,
        disabledBorder: Border = border,
        focusedDisabledBorder: Border = disabledBorder,
    ): ClickableSurfaceBorder = ClickableSurfaceBorder(
        Styled(
            normal = border,
            focused = focusedBorder,
            pressed = pressedBorder,
            disabled = disabledBorder,
            focusedDisabled = focusedDisabledBorder,
        )
    )
}
