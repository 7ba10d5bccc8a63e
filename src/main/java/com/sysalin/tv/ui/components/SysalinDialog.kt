/*
 * Shows a dialog at a caller-chosen width, since the platform default width is turned off. Its
 * column holds the title block followed by the caller's content, evenly spaced. A preview key
 * handler on the column sees key events before the children inside it. A one-element array,
 * remembered across recompositions, records whether a key press has been seen since the dialog was
 * first composed; until one has, key releases are consumed.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * The app's modal dialog: a title, an optional subtitle and [content] in a column. With
 * [suppressFirstKeyUp], a key release that arrives before any key press (the release of the OK
 * press that opened the dialog) is swallowed, so it does not click the first focused item.
 */
@Composable
fun SysalinDialog(
    onDismiss: () -> Unit,
    title: String,
    subtitle: String? = null,
    width: Dp = 480.dp,
    suppressFirstKeyUp: Boolean = true,
    contentPadding: Dp = 24.dp,
    contentSpacing: Dp = 16.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // A plain array rather than state, so writing to it never triggers a recomposition. It starts
    // at true when suppression is off, which lets every release through from the start. The
    // remember has no key, so a later change of suppressFirstKeyUp does not reset it.
    val sawKeyDown = remember { booleanArrayOf(!suppressFirstKeyUp) }
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(
            modifier = Modifier
                .width(width)
                .background(SysalinTheme.colors.backgroundElevated, RoundedCornerShape(SysalinTheme.radii.xl))
                .onPreviewKeyEvent { event ->
                    when (event.type) {
                        // Returning false lets the press reach the focused item. From here on,
                        // releases pass as well.
                        KeyEventType.KeyDown -> {
                            sawKeyDown[0] = true
                            false
                        }
                        // Returns true, meaning consumed, only while no press has been seen, so
                        // every release before the first press is swallowed and none after it.
                        KeyEventType.KeyUp -> !sawKeyDown[0]
                        else -> false
                    }
                }
                .padding(contentPadding),
            verticalArrangement = Arrangement.spacedBy(contentSpacing),
        ) {
            Column {
                Text(text = title, style = MaterialTheme.typography.titleLarge, color = SysalinTheme.colors.textPrimary)
                // A null or blank subtitle leaves only the title in the header.
                if (!subtitle.isNullOrBlank()) {
                    Text(text = subtitle, style = MaterialTheme.typography.bodyMedium, color = SysalinTheme.colors.textSecondary)
                }
            }
            // The caller's content sits in the outer column, so it gets the same spacing as the
            // header block.
            content()
        }
    }
}
