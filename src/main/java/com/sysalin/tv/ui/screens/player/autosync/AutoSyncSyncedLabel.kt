/*
 * Renders a small capsule-shaped "synced" chip with a sync icon and label, shown only on a
 * selected row whose URL equals the one held in AutoSyncSyncedSubtitle. Because the chip collects
 * that shared state flow, marking or clearing a URL recomposes it without any parameter change.
 */
package com.sysalin.tv.ui.screens.player.autosync

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme

// Shown on a selected subtitle row whose URL is the one auto-sync has re-timed.
@Composable
fun AutoSyncedChip(subtitleUrl: String, selected: Boolean) {
    val syncedUrl by AutoSyncSyncedSubtitle.url.collectAsState()
    // Returning early emits nothing, so a hidden chip takes no space in the row, and a null synced
    // URL hides it even when selected.
    if (!selected || syncedUrl == null || syncedUrl != subtitleUrl) return

    // The icon and text use this colour at 90% alpha, while the background uses the same colour at
    // 14% for a faint tinted pill.
    val tint = SysalinTheme.colors.onSecondary.copy(alpha = 0.9f)
    // A 999.dp corner radius is larger than half the chip's height, so both ends round fully.
    Row(
        modifier = Modifier
            .background(
                color = SysalinTheme.colors.onSecondary.copy(alpha = 0.14f),
                shape = RoundedCornerShape(999.dp),
            )
            .padding(horizontal = SysalinTheme.spacing.sm, vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The null contentDescription leaves the label text as the chip's only description.
        Icon(
            imageVector = Icons.Default.Sync,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = tint,
        )
        Text(
            text = stringResource(R.string.autosync_label_synced),
            color = tint,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
