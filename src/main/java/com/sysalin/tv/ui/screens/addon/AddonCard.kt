/*
 * Draws one addon as a rounded card with a title line and an optional description. Unless the list
 * is read-only, it adds a row of toggle, move and delete buttons. The card holds no state: the
 * enabled flag, the move limits and canDelete all come from the caller, which decides order and
 * removal through the callbacks. toggleFocusRequester lets the caller put focus on one card's
 * toggle.
 */
package com.sysalin.tv.ui.screens.addon

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * One installed addon: name, version and description, with move, on/off and remove actions.
 * Read-only lists show the card without its actions.
 */
@Composable
fun AddonCard(
    modifier: Modifier,
    addon: Addon,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onDelete: () -> Unit,
    onToggle: (Boolean) -> Unit,
    isReadOnly: Boolean,
    canDelete: Boolean,
    toggleFocusRequester: FocusRequester?,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(SysalinTheme.colors.backgroundCard, RoundedCornerShape(SysalinTheme.radii.md))
            .padding(SysalinTheme.spacing.lg),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm)
    ) {
        // The version is appended only when it is not blank; for example, displayName "Cinema" and
        // version "1.2" give "Cinema · 1.2". A disabled addon's title is dimmed to tertiary.
        Text(
            text = if (addon.version.isBlank()) addon.displayName else "${addon.displayName} · ${addon.version}",
            color = if (addon.enabled) SysalinTheme.colors.textPrimary else SysalinTheme.colors.textTertiary,
            style = MaterialTheme.typography.titleMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // A null or blank description adds no line.
        addon.description?.takeIf { it.isNotBlank() }?.let {
            Text(
                text = it,
                color = SysalinTheme.colors.textSecondary,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
        if (!isReadOnly) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Clicking sends the inverse of the current enabled flag. The Switch has no
                // handler of its own, so it only shows the state and the button takes the click.
                Button(
                    onClick = { onToggle(!addon.enabled) },
                    modifier = if (toggleFocusRequester != null) Modifier.focusRequester(toggleFocusRequester) else Modifier
                ) {
                    Switch(checked = addon.enabled, onCheckedChange = null)
                }
                // Each move button is disabled where canMoveUp or canMoveDown is false, such as at
                // the ends of the list.
                Button(onClick = onMoveUp, enabled = canMoveUp, content = ComposableSingletonsAddonManagerScreen.moveUpIcon)
                Button(onClick = onMoveDown, enabled = canMoveDown, content = ComposableSingletonsAddonManagerScreen.moveDownIcon)
                // Without canDelete the remove button is left out entirely rather than disabled.
                if (canDelete) {
                    Button(onClick = onDelete, content = ComposableSingletonsAddonManagerScreen.removeText)
                }
            }
        }
    }
}
