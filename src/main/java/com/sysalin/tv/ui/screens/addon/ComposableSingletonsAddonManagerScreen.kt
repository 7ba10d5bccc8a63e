/*
 * Holds fixed addon-manager UI pieces as lambdas in a Kotlin object, so each instance is built
 * once and the same reference is passed on every recomposition. Each receiver type limits where a
 * lambda fits: LazyItemScope ones go into lazy list items, BoxScope and RowScope ones into
 * container or button slots, and the ColumnScope one feeds the card content. Strings, colors and
 * spacing are read when a lambda is composed, not when the object is built.
 */
package com.sysalin.tv.ui.screens.addon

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
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.LocalTextStyle
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme

/** Shared composable lambdas used by the addon manager screen. */
object ComposableSingletonsAddonManagerScreen {
    /**
     * Empty-list item with no padding of its own, so its spacing comes from the list around it.
     */
    internal val emptyAddonsText: @Composable LazyItemScope.() -> Unit = { Text(
        text = stringResource(R.string.addon_empty),
        color = SysalinTheme.colors.textSecondary,
        style = MaterialTheme.typography.bodyLarge
    ) }

    /**
     * Padding sits on the Row, not the Text, so it widens the whole label area and the icon and
     * text stay centered together.
     */
    internal val qrCloseLabel: @Composable BoxScope.() -> Unit =
        { Row(
            modifier = Modifier.padding(
                horizontal = SysalinTheme.spacing.xl,
                vertical = SysalinTheme.spacing.md
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Null description because the text beside it already names the action, so it is
            // announced once.
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = SysalinTheme.colors.textPrimary
            )
            Spacer(modifier = Modifier.width(SysalinTheme.spacing.sm))
            // Copying LocalTextStyle.current keeps the surrounding style and changes only the
            // direction, which Content derives from the string itself, so a right-to-left
            // translation lays out correctly.
            Text(
                text = stringResource(R.string.addon_qr_close),
                color = SysalinTheme.colors.textPrimary,
                style = LocalTextStyle.current.copy(textDirection = TextDirection.Content)
            )
        } }

    /**
     * Same icon, padding and style as qrCloseLabel with only the string changed; the two are
     * separate lambdas, so an edit to one leaves the other as it was.
     */
    internal val confirmRejectLabel: @Composable BoxScope.() -> Unit =
        { Row(
            modifier = Modifier.padding(
                horizontal = SysalinTheme.spacing.xl,
                vertical = SysalinTheme.spacing.md
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = SysalinTheme.colors.textPrimary
            )
            Spacer(modifier = Modifier.width(SysalinTheme.spacing.sm))
            Text(
                text = stringResource(R.string.addon_confirm_reject),
                color = SysalinTheme.colors.textPrimary,
                style = LocalTextStyle.current.copy(textDirection = TextDirection.Content)
            )
        } }

    /**
     * Bare labels whose RowScope receiver fits a button content slot; color and style come from
     * what that slot provides.
     */
    internal val deleteYesText: @Composable RowScope.() -> Unit =
        { Text(text = stringResource(R.string.addon_delete_yes)) }

    internal val deleteNoText: @Composable RowScope.() -> Unit =
        { Text(text = stringResource(R.string.addon_delete_no)) }

    /**
     * Unlike the RowScope labels, this pads the Text itself and sets onSecondary explicitly, so
     * its look does not depend on the enclosing box's content color.
     */
    internal val confirmConfirmText: @Composable BoxScope.() -> Unit =
        { Text(
                text = stringResource(R.string.addon_confirm_confirm),
                modifier = Modifier.padding(
            horizontal = SysalinTheme.spacing.xl,
            vertical = SysalinTheme.spacing.md
    ),
                color = SysalinTheme.colors.onSecondary
    ) }

    /**
     * Content of readOnlyNoticeCard; its ColumnScope receiver matches Card's content slot, and the
     * lg padding sits inside the card, whose container color is a fixed value rather than a theme
     * color.
     */
    internal val readOnlyNoticeText: @Composable ColumnScope.() -> Unit = { Text(
        text = stringResource(R.string.addon_readonly_notice),
        modifier = Modifier.padding(SysalinTheme.spacing.lg),
        color = SysalinTheme.colors.textSecondary,
        style = MaterialTheme.typography.bodyMedium
    ) }

    // Declared after readOnlyNoticeText so the card captures an initialized content lambda
    internal val readOnlyNoticeCard: @Composable LazyItemScope.() -> Unit = { Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SysalinTheme.radii.md),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1A3A5C)),
        content = readOnlyNoticeText
    ) }

    internal val removeText: @Composable RowScope.() -> Unit =
        { Text(text = stringResource(R.string.addon_remove)) }

    /**
     * These icons have no text beside them, so they carry resource descriptions to remain audible
     * to accessibility services.
     */
    internal val moveUpIcon: @Composable RowScope.() -> Unit =
        { Icon(
                imageVector = Icons.Default.ArrowUpward,
                contentDescription = stringResource(R.string.cd_move_up)
    ) }

    internal val moveDownIcon: @Composable RowScope.() -> Unit =
        { Icon(
                imageVector = Icons.Default.ArrowDownward,
                contentDescription = stringResource(R.string.cd_move_down)
    ) }
}
