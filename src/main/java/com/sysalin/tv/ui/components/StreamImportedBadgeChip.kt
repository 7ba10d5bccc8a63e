package com.sysalin.tv.ui.components

import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.sysalin.tv.domain.model.StreamBadge

/** The image of a badge that an imported badge filter gave, at chip height. */
@Composable
fun StreamImportedBadgeChip(
    badge: StreamBadge,
    modifier: Modifier = Modifier,
) {
    AsyncImage(
        model = badge.imageURL,
        contentDescription = badge.name,
        contentScale = ContentScale.FillHeight,
        modifier = modifier.height(22.dp),
    )
}
