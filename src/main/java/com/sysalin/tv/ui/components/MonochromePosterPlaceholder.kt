/*
 * Fills all the space it is given with a vertical gradient in the theme's card colour and centres
 * a circular play badge on top. The badge is two stacked circles. A 46dp ring draws only a faint
 * border. Over it sits a 42dp near-white disk with its own border and a play icon tinted in the
 * card colour. Any description is attached as semantics on the outer box only.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import com.sysalin.tv.ui.theme.SysalinTheme

@Composable
fun MonochromePosterPlaceholder(
    modifier: Modifier = Modifier,
    contentDescription: String? = null
) {
    val surface = SysalinTheme.colors.backgroundCard
    // The gradient is remembered against the card colour, so it is rebuilt only when that colour
    // changes. It runs from alpha 0.92 at the top to 0.98 at the bottom.
    val placeholderColor = remember(surface) {
        Brush.verticalGradient(
            listOf(
                surface.copy(alpha = 0.92f),
                surface.copy(alpha = 0.98f)
            )
        )
    }

    // Semantics are added only when a description is given. A null description leaves a bare
    // Modifier, so nothing is announced for the placeholder.
    val semanticsModifier = if (contentDescription != null) {
        remember(contentDescription) {
            Modifier.semantics { this.contentDescription = contentDescription }
        }
    } else {
        Modifier
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .then(semanticsModifier)
            .background(placeholderColor),
        contentAlignment = Alignment.TopStart
    ) {
        // The ring is 46dp and the disk is 42dp, so a 2dp gap shows on each side between the ring
        // and the disk.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(46.dp)
                .border(
                    width = SysalinTheme.spacing.hairline,
                    color = SysalinTheme.colors.textTertiary.copy(alpha = 0.28f),
                    shape = CircleShape
                )
        )
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(42.dp)
                .background(Color.White.copy(alpha = 0.92f), CircleShape)
                .border(
                    BorderStroke(
                        SysalinTheme.spacing.hairline,
                        SysalinTheme.colors.textTertiary.copy(alpha = 0.18f)
                    ),
                    CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            // The icon's description is null because the outer box carries the description. The
            // offset shifts the icon right by one hairline.
            Icon(
                imageVector = Icons.Default.PlayArrow,
                contentDescription = null,
                modifier = Modifier
                    .size(SysalinTheme.spacing.xl)
                    .offset(x = SysalinTheme.spacing.hairline, y = 0.dp),
                tint = SysalinTheme.colors.backgroundCard.copy(alpha = 0.8f)
            )
        }
    }
}
