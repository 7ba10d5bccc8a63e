/*
 * Renders the continue watching pieces: an options dialog for one entry, a landscape card and a
 * poster card, with both cards sharing a private progress strip. The landscape card takes its
 * text, image and progress defaults from the item, so callers override only what differs. Both
 * cards blur the image only for a NextUp entry that is not a movie, and only when their blur flag
 * is on. Both hand click and long press straight to the tv Card. The dialog focuses its first
 * button once when it appears.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.tv.material3.Border
import androidx.tv.material3.Button
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil3.compose.AsyncImage
import com.sysalin.tv.domain.model.ContinueWatchingCardStyle
import com.sysalin.tv.ui.screens.home.ContinueWatchingItem
import com.sysalin.tv.ui.screens.home.canMarkWatched
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * The options of a continue watching card: details, start from beginning, play manually (when
 * offered), mark watched (only for an item that can be), and remove. Back dismisses.
 */
@Composable
fun ContinueWatchingOptionsDialog(
    item: ContinueWatchingItem,
    onDismiss: () -> Unit,
    onRemove: () -> Unit,
    onDetails: () -> Unit,
    onStartFromBeginning: () -> Unit,
    showManualPlayOption: Boolean,
    onPlayManually: () -> Unit,
    onMarkWatched: () -> Unit,
) {
    // Remembered so that one requester survives recomposition and stays attached to the Details
    // button.
    val firstFocus = remember { FocusRequester() }
    // The Dialog calls onDismissRequest for Back and for outside taps; the caller decides whether
    // to hide it.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .widthIn(max = 420.dp)
                .background(SysalinTheme.colors.backgroundElevated, RoundedCornerShape(SysalinTheme.radii.xl))
                .padding(SysalinTheme.spacing.xl),
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
        ) {
            Text(
                text = item.headerTitle,
                style = MaterialTheme.typography.titleLarge,
                color = SysalinTheme.colors.textPrimary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            item.episodeDescription?.let {
                Text(text = it, style = MaterialTheme.typography.bodyMedium, color = SysalinTheme.colors.textSecondary)
            }
            val buttonModifier = Modifier.fillMaxWidth()
            // Details is always present and always first, so firstFocus always has a node to
            // attach to.
            Button(
                onClick = onDetails,
                modifier = buttonModifier.focusRequester(firstFocus),
                content = ComposableSingletonsContinueWatchingSection.goToDetailsLabel,
            )
            Button(
                onClick = onStartFromBeginning,
                modifier = buttonModifier,
                content = ComposableSingletonsContinueWatchingSection.startFromBeginningLabel,
            )
            // The optional buttons sit between Start from beginning and Remove. Focus moves
            // through the buttons in column order.
            if (showManualPlayOption) {
                Button(
                    onClick = onPlayManually,
                    modifier = buttonModifier,
                    content = ComposableSingletonsContinueWatchingSection.playManuallyLabel,
                )
            }
            // canMarkWatched decides from the item alone; showManualPlayOption comes from the
            // caller.
            if (item.canMarkWatched()) {
                Button(
                    onClick = onMarkWatched,
                    modifier = buttonModifier,
                    content = ComposableSingletonsContinueWatchingSection.markWatchedLabel,
                )
            }
            Button(
                onClick = onRemove,
                modifier = buttonModifier,
                content = ComposableSingletonsContinueWatchingSection.removeLabel,
            )
        }
    }
    // Keyed on Unit, so this runs once each time the dialog enters composition. A failed request
    // is swallowed and is not retried.
    LaunchedEffect(Unit) { runCatching { firstFocus.requestFocus() } }
}

/**
 * A landscape continue watching card: the image (blurred for an unwatched episode when asked),
 * logo or title, episode line, remaining time and a progress bar.
 */
@Composable
fun ContinueWatchingCard(
    item: ContinueWatchingItem,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
    modifier: Modifier = Modifier,
    titleText: String = item.headerTitle,
    episodeText: String? = item.episodeDescription,
    progress: Float = item.progressFraction,
    remainingTime: String? = item.remainingTimeText,
    imageUrl: String? = item.imageUrl,
    yearText: String? = item.headerSubtitle,
    logoImageUrl: String? = item.logoUrl,
    isMovie: Boolean = item.headerSubtitle == null,
    blurUnwatchedEpisodes: Boolean = false,
    useEpisodeThumbnails: Boolean = true,
    onDetailsClick: (() -> Unit)? = null,
    cardWidth: Dp = 220.dp,
    cardHeight: Dp = 124.dp,
    cardStyle: ContinueWatchingCardStyle = ContinueWatchingCardStyle.CARD,
    isCardFocused: Boolean = false,
    episodeThumbnailCornerRadius: Float = 12f,
) {
    // The float radius is read as dp, so the default 12f gives 12.dp corners.
    val shape = RoundedCornerShape(episodeThumbnailCornerRadius.dp)
    // An episode not yet started (Next Up) is blurred so its thumbnail spoils nothing.
    val blur = blurUnwatchedEpisodes && !isMovie && item is ContinueWatchingItem.NextUp
    // The same shape is used for clipping and for the focus border, so the ring follows the
    // rounded corners.
    Card(
        onClick = onClick,
        onLongClick = onLongPress,
        modifier = modifier.width(cardWidth).height(cardHeight),
        shape = CardDefaults.shape(shape),
        scale = CardDefaults.scale(focusedScale = 1.05f),
        border = CardDefaults.border(focusedBorder = Border(SysalinTheme.focusRing.border(2.dp), shape = shape)),
    ) {
        // Layers draw in order: the image, then the gradient, then the text, with the progress bar
        // on top at the bottom edge.
        Box(modifier = Modifier.fillMaxSize()) {
            // Without episode thumbnails, a Next Up episode shows its show's backdrop or poster.
            val shown = if (!useEpisodeThumbnails && item is ContinueWatchingItem.NextUp) item.info.backdrop ?: item.info.poster else imageUrl
            // With useEpisodeThumbnails true, imageUrl is used as given. With it false, a NextUp
            // entry takes the backdrop, else the poster; any other item takes imageUrl, and a null
            // then falls back to logoImageUrl. A blank but non-null URL stops that fallback and
            // ends on the placeholder.
            val image = if (useEpisodeThumbnails) shown else (shown ?: logoImageUrl)
            // A null or blank image shows the placeholder instead of an empty frame.
            if (!image.isNullOrBlank()) {
                AsyncImage(
                    model = image,
                    contentDescription = titleText,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize().then(if (blur) Modifier.blur(16.dp) else Modifier),
                )
            } else {
                MonochromePosterPlaceholder(modifier = Modifier.fillMaxSize())
            }
            // Fades from transparent at the top to 80% black at the bottom, keeping the white text
            // readable over bright images.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f)))),
            )
            Column(
                modifier = Modifier.align(Alignment.BottomStart).padding(SysalinTheme.spacing.sm),
            ) {
                Text(text = titleText, style = MaterialTheme.typography.titleSmall, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // episodeText wins over yearText. For example, "S1E2" with "20m left" gives "S1E2
                // · 20m left". With every part null the line is empty and is skipped.
                val subLine = listOfNotNull(episodeText ?: yearText, remainingTime).joinToString(" · ")
                if (subLine.isNotBlank()) {
                    Text(text = subLine, style = MaterialTheme.typography.labelSmall, color = Color.White.copy(alpha = 0.8f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            // Zero progress hides the bar entirely rather than drawing an empty track.
            if (progress > 0f) {
                ProgressBar(progress, Modifier.align(Alignment.BottomStart).fillMaxWidth())
            }
        }
    }
}

/** A poster-shaped continue watching card with the progress bar along its bottom. */
@Composable
fun PosterContinueWatchingCard(
    item: ContinueWatchingItem,
    posterUrl: String,
    logoUrl: String?,
    title: String,
    progress: Float,
    isMovie: Boolean,
    blurEnabled: Boolean,
    cornerRadius: Dp,
    showProgress: Boolean,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
    onDetailsClick: (() -> Unit)?,
    posterWidth: Dp,
    posterHeight: Dp,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(cornerRadius)
    // Same blur rule as the landscape card, but isMovie comes from the caller instead of being
    // derived from headerSubtitle.
    val blur = blurEnabled && !isMovie && item is ContinueWatchingItem.NextUp
    Card(
        onClick = onClick,
        onLongClick = onLongPress,
        modifier = modifier.width(posterWidth).height(posterHeight),
        shape = CardDefaults.shape(shape),
        scale = CardDefaults.scale(focusedScale = 1.05f),
        border = CardDefaults.border(focusedBorder = Border(SysalinTheme.focusRing.border(2.dp), shape = shape)),
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // A blank poster URL shows the placeholder, which carries the title as its
            // description.
            if (posterUrl.isNotBlank()) {
                AsyncImage(
                    model = posterUrl,
                    contentDescription = title,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize().then(if (blur) Modifier.blur(16.dp) else Modifier),
                )
            } else {
                MonochromePosterPlaceholder(modifier = Modifier.fillMaxSize(), contentDescription = title)
            }
            // The bar needs both the caller's flag and some progress.
            if (showProgress && progress > 0f) {
                ProgressBar(progress, Modifier.align(Alignment.BottomStart).fillMaxWidth())
            }
        }
    }
}

/**
 * A 4dp track with the primary-coloured fill drawn over it. The fill width is the clamped fraction
 * of the track: 0.4 fills 40%, 1.3 fills all of it, and -0.2 fills nothing.
 */
@Composable
private fun ProgressBar(progress: Float, modifier: Modifier) {
    Box(modifier = modifier.height(4.dp).background(Color.White.copy(alpha = 0.25f))) {
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .background(SysalinTheme.colors.primary),
        )
    }
}
