/*
 * Supplies a shared ColumnScope lambda for the consent dialog's cancel choice. It draws the
 * localized cancel text centered and full width, in the theme's primary text color and titleMedium
 * style.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme

object ComposableSingletonsP2pConsentDialog {
    internal val cancelLabel: @Composable (ColumnScope.() -> Unit) = {
        Text(
            stringResource(R.string.p2p_consent_cancel),
            Modifier.padding(horizontal = SysalinTheme.spacing.lg, vertical = 14.dp).fillMaxWidth(),
            color = SysalinTheme.colors.textPrimary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium
        )
    }
}
