/*
 * Builds grid poster cards in two layers. A frame sizes each card from PosterCardStyle, wires up
 * focus and picks the card kind. A content card fills the frame with the poster image or a
 * placeholder, plus a watched mark. Which kind the frame draws depends only on whether a
 * long-press handler reaches it.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil3.compose.AsyncImage
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.theme.SysalinTheme

/** Size and corners of a poster card in grids. */
@Immutable
data class PosterCardStyle(
    val width: Dp = 126.dp,
    val height: Dp = 189.dp,
    val cornerRadius: Dp = 12.dp,
)

/**
 * Fixes the card to the style's width and height after the caller's modifier. onFocused fires only
 * when the card gains focus, never when it loses it.
 */
@Composable
internal fun PosterCardFrame(
    onClick: () -> Unit,
    posterCardStyle: PosterCardStyle,
    modifier: Modifier,
    focusRequester: FocusRequester?,
    onFocused: () -> Unit,
    onLongPress: (() -> Unit)?,
    content: @Composable BoxScope.() -> Unit,
) {
    /**
     * One shape serves the card's clip and its focus border, so the ring follows the style's
     * corner radius.
     */
    val shape = RoundedCornerShape(posterCardStyle.cornerRadius)
    val frameModifier = modifier
        .width(posterCardStyle.width)
        .height(posterCardStyle.height)
        .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
        .onFocusChanged { if (it.isFocused) onFocused() }
    // A card with no long press is the lightweight one; LightweightCard takes every select key.
    if (onLongPress == null) {
        // The lightweight branch is given the surfaceVariant container and no focused scale,
        // whereas the Card branch scales to 1.05. Adding or removing a long-press handler
        // therefore changes how focus looks.
        LightweightCard(
            onClick = onClick,
            shape = shape,
            containerColor = MaterialTheme.colorScheme.surfaceVariant,
            modifier = frameModifier,
            focusedBorder = Border(SysalinTheme.focusRing.border(2.dp), shape = shape),
        ) {
            Box(modifier = Modifier.fillMaxSize(), content = content)
        }
        // Returns here so that exactly one card is emitted per frame call.
        return
    }
    /**
     * Only this branch receives onLongClick, so a long press works only when a handler was passed.
     */
    Card(
        onClick = onClick,
        onLongClick = onLongPress,
        modifier = frameModifier,
        shape = CardDefaults.shape(shape),
        scale = CardDefaults.scale(focusedScale = 1.05f),
        border = CardDefaults.border(focusedBorder = Border(SysalinTheme.focusRing.border(2.dp), shape = shape)),
    ) {
        Box(modifier = Modifier.fillMaxSize(), content = content)
    }
}

/** A catalog poster in a grid: image, watched mark and, when asked, the title under it. */
@Composable
fun GridContentCard(
    item: MetaPreview,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    posterCardStyle: PosterCardStyle = PosterCardStyle(),
    showLabel: Boolean = false,
    isWatched: Boolean = false,
    focusRequester: FocusRequester? = null,
    onLongPress: (() -> Unit)? = null,
    enableLongPress: Boolean = true,
    onFocused: () -> Unit = {},
) {
    Column(modifier = modifier) {
        // enableLongPress false forces null, so a given onLongPress is dropped and the frame draws
        // the lightweight card.
        PosterCardFrame(
            onClick = onClick,
            posterCardStyle = posterCardStyle,
            modifier = Modifier,
            focusRequester = focusRequester,
            onFocused = onFocused,
            onLongPress = if (enableLongPress) onLongPress else null,
        ) {
            // A null or blank poster shows the placeholder, with the item name as its description.
            if (item.poster.isNullOrBlank()) {
                MonochromePosterPlaceholder(modifier = Modifier.fillMaxSize(), contentDescription = item.name)
            } else {
                AsyncImage(
                    model = item.poster,
                    contentDescription = item.name,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            }
            // Drawn after the image in the same Box, so the marker sits over the poster's top-end
            // corner.
            if (isWatched) {
                WatchedMarker(modifier = Modifier.align(Alignment.TopEnd).padding(SysalinTheme.spacing.xs))
            }
        }
        // The label is fixed to the card width, so a long name ellipsizes at the poster's width
        // instead of widening the column.
        if (showLabel) {
            Text(
                text = item.name,
                style = MaterialTheme.typography.labelMedium,
                color = SysalinTheme.colors.textSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.width(posterCardStyle.width).padding(top = SysalinTheme.spacing.xs),
            )
        }
    }
}
