/*
 * Supplies the colours, focused border and shape for settings rows drawn as tv Cards, all taken
 * from SysalinTheme so these rows match the Surface-based rows. The border is built on
 * settingsRowShape, so the focus ring follows the same rounded outline as the card.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.CardBorder
import androidx.tv.material3.CardColors
import androidx.tv.material3.CardDefaults
import com.sysalin.tv.ui.theme.SysalinTheme

/** Colours of a settings row drawn as a tv Card, the same as the Surface rows. */
@Composable
fun settingsRowColors(): CardColors = CardDefaults.colors(
    containerColor = SysalinTheme.colors.backgroundCard,
    contentColor = SysalinTheme.colors.textPrimary,
    focusedContainerColor = SysalinTheme.colors.focusBackground,
    focusedContentColor = SysalinTheme.colors.textPrimary,
)

/**
 * Only the focused border is set: a 2dp theme focus ring in the row shape. The other border states
 * keep the defaults of CardDefaults.border.
 */
@Composable
fun settingsRowBorder(): CardBorder = CardDefaults.border(
    focusedBorder = Border(border = SysalinTheme.focusRing.border(2.dp), shape = settingsRowShape()),
)

/**
 * Rounded corners of the theme's large radius. The focused border above uses this same shape, so
 * the ring and the card outline match.
 */
@Composable
fun settingsRowShape(): Shape = RoundedCornerShape(SysalinTheme.radii.lg)
