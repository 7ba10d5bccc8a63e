/*
 * Draws one avatar of a picker grid as a circular focusable card whose image loads from a URL.
 * Selection and focus are shown separately: selection by a primary-coloured border that is always
 * drawn while selected, and focus by the card's focus ring plus an 8% scale-up. onFocused reports
 * every focus change, both gaining and losing.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import coil3.compose.AsyncImage
import com.sysalin.tv.data.remote.supabase.AvatarCatalogItem
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * One round avatar of the picker grid. The selected one carries a ring. Focus leaves the grid
 * through the given requesters: left to the sidebar or the categories, up to the category row.
 */
@Composable
fun AvatarGridItem(
    avatar: AvatarCatalogItem,
    isSelected: Boolean,
    focusRequester: FocusRequester,
    sidebarRequester: FocusRequester?,
    upRequester: FocusRequester?,
    leftRequester: FocusRequester?,
    onFocused: (Boolean) -> Unit,
    onClick: () -> Unit,
) {
    // fillMaxWidth with aspectRatio(1f) makes the card exactly as tall as its grid cell is wide.
    // Without the square, CircleShape would draw an oval.
    Card(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .focusRequester(focusRequester)
            .focusProperties {
                // Each direction is overridden only when a requester exists, and a null leaves the
                // default focus search. When both are given, leftRequester wins over
                // sidebarRequester, so the sidebar is only the Left target for items that get no
                // leftRequester.
                upRequester?.let { up = it }
                (leftRequester ?: sidebarRequester)?.let { left = it }
            }
            .onFocusChanged { onFocused(it.isFocused) }
            .then(
                if (isSelected) Modifier.border(3.dp, SysalinTheme.colors.primary, CircleShape) else Modifier
            ),
        shape = CardDefaults.shape(CircleShape),
        scale = CardDefaults.scale(focusedScale = 1.08f),
        border = CardDefaults.border(focusedBorder = Border(SysalinTheme.focusRing.border(2.dp), shape = CircleShape)),
    ) {
        // Crop fills the whole square, and the clip trims the image's corners so nothing shows
        // outside the circle.
        AsyncImage(
            model = avatar.imageUrl,
            contentDescription = avatar.displayName,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize().clip(CircleShape),
        )
    }
}
