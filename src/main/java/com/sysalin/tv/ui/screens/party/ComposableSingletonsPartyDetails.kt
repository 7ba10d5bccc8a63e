/*
 * Provides three composable lambdas for the party details view, held as fields of a singleton
 * object so each caller reuses one instance. Two are AnimatedContentScope extensions that receive
 * the animated target value, one a connection flag and one a status string, which matches the
 * content slot of AnimatedContent. The third is a RowScope extension that places an open seat
 * beside its caption. All colors and spacing come from SysalinTheme.
 */
package com.sysalin.tv.ui.screens.party

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * Composable lambdas used by the party details view.
 */
internal object ComposableSingletonsPartyDetails {

    // Shows the code label while connected, otherwise a pulsing "reconnecting" indicator.
    val connectedState: @Composable AnimatedContentScope.(Boolean) -> Unit =
        { isConnected ->
            if (isConnected) {
                Text(
                    text = stringResource(R.string.party_code_label),
                    style = MaterialTheme.typography.labelLarge,
                    color = SysalinTheme.colors.textTertiary,
                )
            } else {
                // The gap between the dot and the text comes from the theme's sm spacing token,
                // and both children are centered vertically.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    PulsingDot()
                    Text(
                        text = stringResource(R.string.party_reconnecting),
                        style = MaterialTheme.typography.labelLarge,
                        color = SysalinTheme.colors.secondary,
                    )
                }
            }
        }

    /**
     * OpenSeat gets a fixed 44dp size, and the caption follows it in row order within the caller's
     * Row.
     */
    val openSeatRow: @Composable RowScope.() -> Unit =
        {
            OpenSeat(44.dp)
            Text(
                text = stringResource(R.string.party_open_seat),
                style = MaterialTheme.typography.bodyLarge,
                color = SysalinTheme.colors.textSecondary,
            )
        }

    /**
     * With maxLines set to 1 and no overflow given, a long status label is clipped rather than
     * wrapped onto a second line.
     */
    val statusLabel: @Composable AnimatedContentScope.(String) -> Unit =
        { label ->
            Text(
                text = label,
                style = MaterialTheme.typography.bodySmall,
                color = SysalinTheme.colors.textTertiary,
                maxLines = 1,
            )
        }

}
