/*
 * Fixed composable blocks for the plugin screen: a read-only notice card, an empty-repository
 * message, labels for the QR close, reject/confirm and risky-enable cancel/confirm actions, and
 * the refresh and remove icons. Each block is stored once as a lambda whose receiver type
 * (ColumnScope, LazyItemScope, BoxScope or RowScope) limits which slots it can be passed to. The
 * blocks keep no state of their own. When invoked, they read spacing, radii and colors from
 * SysalinTheme and resolve their strings from resources. The only dependency between blocks is
 * that readOnlyNoticeCard uses readOnlyNoticeText as its content.
 */
package com.sysalin.tv.ui.screens.plugin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * Shared, capture-free composable content blocks used by the plugin screen.
 */
object ComposableSingletonsPluginScreen {
    /**
     * The receiver is ColumnScope because the Material3 Card content parameter is a ColumnScope
     * lambda. readOnlyNoticeCard passes this value straight in, so changing the receiver type
     * breaks that card.
     */
    internal val readOnlyNoticeText: @Composable ColumnScope.() -> Unit = {
        Text(
            text = stringResource(R.string.plugin_readonly_notice),
            color = SysalinTheme.colors.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(SysalinTheme.spacing.lg),
        )
    }

    /**
     * The card fills the item's width. Its container color is a fixed literal, not a value from
     * SysalinTheme.colors, so theme color changes do not reach it.
     */
    internal val readOnlyNoticeCard: @Composable LazyItemScope.() -> Unit = {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(SysalinTheme.radii.md),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF1A3A5C)),
            content = readOnlyNoticeText,
        )
    }

    /**
     * Only vertical xl padding is added here. Horizontal placement is left to EmptyState and to
     * the list item that hosts this block.
     */
    internal val noRepositoriesMessage: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            text = stringResource(R.string.plugin_no_repos),
            modifier = Modifier.padding(vertical = SysalinTheme.spacing.xl),
        )
    }

    /**
     * qrCloseLabel, confirmRejectLabel and riskyEnableCancelLabel share the same row: a close
     * icon, an sm gap and the label text, all in textPrimary. Only the string resource differs, so
     * a layout change made to one should be made to all three to keep them matching.
     */
    internal val qrCloseLabel: @Composable BoxScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(
                horizontal = SysalinTheme.spacing.xl,
                vertical = SysalinTheme.spacing.md,
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // skip it and read the label text next to it.
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = SysalinTheme.colors.textPrimary,
            )
            // This fixed-width spacer is the only gap between icon and text, because the row uses
            // Arrangement.Start with no spacing of its own.
            Spacer(modifier = Modifier.width(SysalinTheme.spacing.sm))
            Text(
                text = stringResource(R.string.plugin_qr_close),
                color = SysalinTheme.colors.textPrimary,
            )
        }
    }

    internal val confirmRejectLabel: @Composable BoxScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(
                horizontal = SysalinTheme.spacing.xl,
                vertical = SysalinTheme.spacing.md,
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = SysalinTheme.colors.textPrimary,
            )
            Spacer(modifier = Modifier.width(SysalinTheme.spacing.sm))
            // The text color matches the icon tint, so the icon and the text read as one label.
            Text(
                text = stringResource(R.string.plugin_confirm_reject),
                color = SysalinTheme.colors.textPrimary,
            )
        }
    }

    /**
     * This label is text only, with no icon. It uses onSecondary rather than textPrimary, the same
     * color as riskyEnableConfirmLabel, so it depends on the caller drawing a surface that
     * contrasts with onSecondary.
     */
    internal val confirmConfirmText: @Composable BoxScope.() -> Unit = {
        Text(
            text = stringResource(R.string.plugin_confirm_confirm),
            color = SysalinTheme.colors.onSecondary,
            modifier = Modifier.padding(
                horizontal = SysalinTheme.spacing.xl,
                vertical = SysalinTheme.spacing.md,
            ),
        )
    }

    internal val riskyEnableCancelLabel: @Composable BoxScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(
                horizontal = SysalinTheme.spacing.xl,
                vertical = SysalinTheme.spacing.md,
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = SysalinTheme.colors.textPrimary,
            )
            Spacer(modifier = Modifier.width(SysalinTheme.spacing.sm))
            Text(
                text = stringResource(R.string.plugin_risky_enable_cancel),
                color = SysalinTheme.colors.textPrimary,
            )
        }
    }

    /**
     * This confirm label pairs a Check icon with onSecondary for both the icon and the text. The
     * cancel labels use a Close icon with textPrimary.
     */
    internal val riskyEnableConfirmLabel: @Composable BoxScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(
                horizontal = SysalinTheme.spacing.xl,
                vertical = SysalinTheme.spacing.md,
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The tint is onSecondary to match the text below, unlike the textPrimary tint on the
            // close icons.
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = SysalinTheme.colors.onSecondary,
            )
            Spacer(modifier = Modifier.width(SysalinTheme.spacing.sm))
            Text(
                text = stringResource(R.string.plugin_risky_enable_confirm),
                color = SysalinTheme.colors.onSecondary,
            )
        }
    }

    /**
     * Unlike the icons inside labels, this icon has a content description (cd_refresh), because no
     * text sits beside it for accessibility services to read.
     */
    internal val refreshIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = stringResource(R.string.cd_refresh),
        )
    }

    /**
     * The Delete icon is described by cd_remove for the same reason, since it also appears without
     * a text label.
     */
    internal val removeIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = stringResource(R.string.cd_remove),
        )
    }
}
