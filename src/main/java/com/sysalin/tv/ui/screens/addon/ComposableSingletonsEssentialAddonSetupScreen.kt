/*
 * Keeps the essential addon setup screen's two button contents as single lambdas in an object, so
 * each is built once and reused across recompositions.
 */
package com.sysalin.tv.ui.screens.addon

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.sysalin.tv.R

/** Shared composable lambdas used by the essential addon setup screen. */
object ComposableSingletonsEssentialAddonSetupScreen {
    /**
     * Icon and text are placed with no spacer, so the gap between them comes from the enclosing
     * row's arrangement; the text labels the action, hence the null description.
     */
    internal val showQrContent: @Composable RowScope.() -> Unit =
        { Icon(imageVector = Icons.Default.QrCode2, contentDescription = null)
        Text(text = stringResource(R.string.essential_addon_show_qr)) }

    /**
     * Fixed dp padding, not theme spacing, sets this label's size inside its container.
     */
    internal val continueForNowText: @Composable RowScope.() -> Unit =
        { Text(
                text = stringResource(R.string.essential_addon_continue_for_now),
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 6.dp)
    ) }
}
