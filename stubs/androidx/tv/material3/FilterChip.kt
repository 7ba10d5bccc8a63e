// Stand-in for androidx.tv:tv-material (package androidx.tv.material3), which no reachable
// registry serves. Written from this app's call sites: FilterChip and FilterChipDefaults.shape /
// colors / border, styled per selected and focused state.
package androidx.tv.material3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * tv-material's FilterChip takes a scale parameter, but this stub always uses these fixed values.
 */
private val ChipScale = Styled(normal = 1f, focused = 1.1f, pressed = 1f, disabled = 1f)

/**
 * A focusable chip that toggles through [onClick]; [selected] picks the selected styles. Content
 * is a centred Row with labelLarge as text style.
 */
@Composable
fun FilterChip(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    shape: SelectableChipShape = FilterChipDefaults.shape(),
    colors: SelectableChipColors = FilterChipDefaults.colors(),
    border: SelectableChipBorder = FilterChipDefaults.border(),
    content: @Composable RowScope.() -> Unit,
) {
    // Unlike tv-material's FilterChip, which also takes glow and leading and trailing icon
    // parameters, this stub draws no glow or icons.
    TvClickableSurface(
        onClick = onClick,
        onLongClick = onLongClick,
        enabled = enabled,
        selected = selected,
        role = Role.Checkbox,
        modifier = modifier,
        shape = shape.values,
        containerColor = colors.container,
        contentColor = colors.content,
        scale = ChipScale,
        border = border.values,
        textStyle = MaterialTheme.typography.labelLarge,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
    }
}

class SelectableChipShape internal constructor(internal val values: Styled<Shape>)

class SelectableChipColors internal constructor(
    internal val container: Styled<Color>,
    internal val content: Styled<Color>,
)

class SelectableChipBorder internal constructor(internal val values: Styled<Border>)

object FilterChipDefaults {
    fun shape(
        shape: Shape = RoundedCornerShape(8.dp),
        focusedShape: Shape = shape,
        selectedShape: Shape = shape,
        focusedSelectedShape: Shape = shape,
    ): SelectableChipShape = SelectableChipShape(
        Styled(
            normal = shape,
            focused = focusedShape,
            selected = selectedShape,
            focusedSelected = focusedSelectedShape,
        )
    )

    @Composable
    @ReadOnlyComposable
    fun colors(
        containerColor: Color = Color.Transparent,
        contentColor: Color = MaterialTheme.colorScheme.onSurfaceVariant,
        focusedContainerColor: Color = MaterialTheme.colorScheme.inverseSurface,
        focusedContentColor: Color = contentColorFor(focusedContainerColor),
        selectedContainerColor: Color = MaterialTheme.colorScheme.secondaryContainer,
        selectedContentColor: Color = contentColorFor(selectedContainerColor),
        focusedSelectedContainerColor: Color = focusedContainerColor,
        focusedSelectedContentColor: Color = focusedContentColor,
        disabledContainerColor: Color = containerColor.copy(alpha = containerColor.alpha * 0.4f),
        disabledContentColor: Color = contentColor.copy(alpha = contentColor.alpha * 0.6f),
    ): SelectableChipColors = SelectableChipColors(
        container = Styled(
            normal = containerColor,
            focused = focusedContainerColor,
            selected = selectedContainerColor,
            focusedSelected = focusedSelectedContainerColor,
            disabled = disabledContainerColor,
        ),
        content = Styled(
            normal = contentColor,
            focused = focusedContentColor,
            selected = selectedContentColor,
            focusedSelected = focusedSelectedContentColor,
            disabled = disabledContentColor,
        ),
    )

    @Composable
    @ReadOnlyComposable
    fun border(
        border: Border = Border(androidx.compose.foundation.BorderStroke(1.dp, MaterialTheme.colorScheme.outline)),
        focusedBorder: Border = Border.None,
        selectedBorder: Border = Border.None,
        focusedSelectedBorder: Border = focusedBorder,
        disabledBorder: Border = border,
    ): SelectableChipBorder = SelectableChipBorder(
        Styled(
            normal = border,
            focused = focusedBorder,
            selected = selectedBorder,
            focusedSelected = focusedSelectedBorder,
            disabled = disabledBorder,
        )
    )
}
