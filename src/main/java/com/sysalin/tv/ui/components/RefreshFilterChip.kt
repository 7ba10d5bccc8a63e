/*
 * A filter chip whose only content is a refresh icon and which is never shown as selected. Presses
 * are dropped while the fetch flag is set, and every focus change is reported to the caller as a
 * plain focused or unfocused flag.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.FilterChip
import androidx.tv.material3.FilterChipDefaults
import androidx.tv.material3.Icon
import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * The chip before the source chips that fetches the sources again; it cannot be pressed while a
 * fetch is still running.
 */
@Composable
fun RefreshFilterChip(
    onRefresh: () -> Unit,
    isStillFetching: Boolean,
    onFocusChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The guard inside onClick only drops the press; the chip itself stays enabled and focusable
    // during a fetch. The theme colours give it the card look when unfocused and the secondary
    // colours when focused.
    FilterChip(
        selected = false,
        onClick = { if (!isStillFetching) onRefresh() },
        modifier = modifier.onFocusChanged { onFocusChanged(it.isFocused) },
        shape = FilterChipDefaults.shape(shape = RoundedCornerShape(20.dp)),
        colors = FilterChipDefaults.colors(
            containerColor = SysalinTheme.colors.backgroundCard,
            contentColor = SysalinTheme.colors.textSecondary,
            focusedContainerColor = SysalinTheme.colors.secondary,
            focusedContentColor = SysalinTheme.colors.onSecondary,
        ),
    ) {
        // The icon is the chip's only content, so its string resource is the only description the
        // chip carries.
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = stringResource(R.string.cd_refresh),
            modifier = Modifier.size(18.dp),
        )
    }
}
