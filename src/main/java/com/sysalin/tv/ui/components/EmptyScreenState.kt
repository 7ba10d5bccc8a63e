/*
 * Lays out an empty-state block: a full-width box of fixed height that centres a column holding an
 * optional indicator, a title and an optional subtitle. Loading replaces the icon rather than
 * being added to it.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * A centred placeholder for a screen or grid section with nothing to show: an icon (or a spinner
 * while [isLoading]), a title and an optional subtitle. [containerHeight] fixes the block's height,
 * otherwise it takes a default height.
 */
@Composable
fun EmptyScreenState(
    title: String,
    subtitle: String?,
    icon: ImageVector?,
    containerHeight: Dp? = null,
    isLoading: Boolean = false,
    iconSize: Dp? = null,
) {
    // Height defaults to 320dp. The padding falls inside that height, so the centred column gets
    // the height minus twice xl.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(containerHeight ?: 320.dp)
            .padding(SysalinTheme.spacing.xl),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
        ) {
            // isLoading takes precedence over the icon. With no icon and not loading, the column
            // starts directly with the title.
            if (isLoading) {
                LoadingIndicator()
            } else if (icon != null) {
                // The icon is decorative, so it has no description; its size defaults to 64dp.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    tint = SysalinTheme.colors.textTertiary,
                    modifier = Modifier.size(iconSize ?: 64.dp),
                )
            }
            Text(
                text = title,
                style = MaterialTheme.typography.titleLarge,
                color = SysalinTheme.colors.textPrimary,
                textAlign = TextAlign.Center,
            )
            // A null or blank subtitle is omitted, so an empty Text does not add spacing below the
            // title.
            if (!subtitle.isNullOrBlank()) {
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodyMedium,
                    color = SysalinTheme.colors.textSecondary,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
