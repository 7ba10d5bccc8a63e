/*
 * Draws a round badge with a check-mark icon in a sized circle. The circle is filled with the
 * theme's accent brush and lifted by a soft shadow. The icon is tinted with the palette's
 * onSecondary colour and carries a localized content description.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import com.sysalin.tv.R
import com.sysalin.tv.ui.theme.SysalinTheme
import com.sysalin.tv.ui.theme.accentBrush

/**
 * The default icon size is one dp smaller than the circle, so the check nearly fills the badge;
 * callers that change size should scale iconSize too.
 */
@Composable
fun WatchedMarker(
    modifier: Modifier = Modifier,
    size: Dp = 21.dp,
    iconSize: Dp = 20.dp,
) {
    val palette = SysalinTheme.palette
    // Shadow is applied before background so it draws beneath the fill. A transparent spotColor
    // leaves only the ambient part of the shadow.
    Box(
        modifier = modifier
            .size(size)
            .shadow(
                elevation = 10.dp,
                shape = CircleShape,
                spotColor = Color.Transparent,
            )
            .background(accentBrush(palette), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // The content description lets accessibility services announce the watched state even
        // though the marker is purely visual.
        Icon(
            imageVector = Icons.Default.Check,
            contentDescription = stringResource(R.string.episodes_cd_watched),
            modifier = Modifier.size(iconSize),
            tint = palette.onSecondary,
        )
    }
}
