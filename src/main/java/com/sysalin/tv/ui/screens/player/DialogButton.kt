/*
 * Draws a text button as a clickable TV Surface whose shape and colors come from the app theme.
 * The primary button gets the accent fill and the others get the card color, and any focused
 * button switches to the theme's focus colors.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.sysalin.tv.ui.theme.SysalinTheme

/** A text button of the player's side panels and dialogs; [primary] fills it with the accent. */
@Composable
fun DialogButton(
    text: String,
    onClick: () -> Unit,
    primary: Boolean,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // A focusedScale of 1 keeps the button at its size when focused, so only the colors show
    // focus. With enabled false, Surface does not fire onClick.
    Surface(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier,
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(SysalinTheme.radii.full)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (primary) SysalinTheme.colors.primary else SysalinTheme.colors.backgroundCard,
            contentColor = if (primary) SysalinTheme.colors.background else SysalinTheme.colors.textPrimary,
            focusedContainerColor = SysalinTheme.colors.focusBackground,
            focusedContentColor = SysalinTheme.colors.focusContent,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
    ) {
        // align(Center) works because Surface lays out its content in a box scope. The padding
        // sits inside the surface, so it sets the button's size around the label.
        Text(
            text = text,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = SysalinTheme.spacing.xl, vertical = SysalinTheme.spacing.md),
        )
    }
}
