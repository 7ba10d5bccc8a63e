/*
 * Supplies two composable lambdas for the party panel as fields of a singleton object. The first
 * is an AnimatedVisibilityScope extension that only delegates to HostOnlyNote, which fits the
 * content slot of AnimatedVisibility. The second is an AnimatedContentScope extension that takes a
 * nullable string, so the animated target may be null and the slot then stays empty.
 */
package com.sysalin.tv.ui.screens.party

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

/**
 * Composable lambdas used by the party panel.
 */
internal object ComposableSingletonsPartyPanel {

    val hostOnlyNote: @Composable AnimatedVisibilityScope.() -> Unit =
        {
            HostOnlyNote()
        }

    // Single-line white text with a soft shadow; renders nothing when the text is null.
    val shadowedText: @Composable AnimatedContentScope.(String?) -> Unit =
        { text ->
            if (text != null) {
                // The copied bodyMedium style adds a black shadow at 0.8 alpha with a 12 blur
                // radius, which gives the white text a dark halo. Text longer than one line ends
                // in an ellipsis.
                Text(
                    text = text,
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        shadow = Shadow(
                            color = Color.Black.copy(alpha = 0.8f),
                            blurRadius = 12f,
                        ),
                    ),
                )
            }
        }

}
