/*
 * Draws a dimmed full-screen layer with, from top to bottom, a QR image, the page address, a
 * status line and a close button, and moves focus to the close button once it is shown. The bitmap
 * and the address are each optional and are skipped when null, so the overlay can show only the
 * status line while the code is still being made.
 */
package com.sysalin.tv.ui.screens.addon

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * A full-screen QR code for a page on this device that a phone opens: the code, the page address
 * under it, a status line and a close button.
 */
@Composable
fun QrCodeOverlay(
    qrCodeBitmap: Bitmap?,
    pageUrl: String?,
    statusMessage: String,
    onDismiss: () -> Unit,
) {
    // Remembered so that the same requester stays bound to the close button across recompositions.
    val closeFocus = remember { FocusRequester() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.85f))
            .padding(SysalinTheme.spacing.xl),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.lg, Alignment.CenterVertically),
    ) {
        // Drawn as a fixed 240 dp square whatever the bitmap's pixel size is. The address also
        // serves as the image's accessibility description.
        qrCodeBitmap?.let {
            Image(bitmap = it.asImageBitmap(), contentDescription = pageUrl, modifier = Modifier.size(240.dp))
        }
        pageUrl?.let {
            Text(text = it, color = SysalinTheme.colors.textPrimary, style = MaterialTheme.typography.titleLarge)
        }
        Text(text = statusMessage, color = SysalinTheme.colors.textSecondary, style = MaterialTheme.typography.bodyLarge)
        // Surface is the focusable, clickable TV element. The requester lets the effect below put
        // D-pad focus here, so OK closes the overlay straight away.
        Surface(onClick = onDismiss, modifier = Modifier.focusRequester(closeFocus)) {
            Text(
                text = stringResource(R.string.action_close),
                modifier = Modifier.padding(horizontal = SysalinTheme.spacing.lg, vertical = SysalinTheme.spacing.sm),
            )
        }
    }
    // The effect runs once when the overlay enters composition. requestFocus throws if the
    // requester is not yet attached to a node, so runCatching swallows that case and focus stays
    // where it was.
    LaunchedEffect(Unit) { runCatching { closeFocus.requestFocus() } }
}
