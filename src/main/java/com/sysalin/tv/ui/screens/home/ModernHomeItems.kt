/*
 * Draws the single pieces of the modern home layout: the cards inside a row (continue watching,
 * catalog and collection folder), the hero's title block and the hero's backdrop scene. Cards
 * don't hold focus state of their own. They report focus and clicks through the callbacks the row
 * list passes in, and read expansion and trailer urls through lambdas only where they are needed.
 * A catalog card picks a portrait, landscape or expanded layout from the landscape setting, the
 * item's poster shape and the expansion check. The scene records each non-blank backdrop it draws
 * in HeroBackdropState.lastDisplayedUrl.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil3.compose.AsyncImage
import com.sysalin.tv.domain.model.ContinueWatchingCardStyle
import com.sysalin.tv.domain.model.FocusedPosterTrailerPlaybackTarget
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.PosterShape
import com.sysalin.tv.ui.components.ContinueWatchingCard
import com.sysalin.tv.ui.components.FocusMarqueeText
import com.sysalin.tv.ui.components.ImdbRatingSourceLabel
import com.sysalin.tv.ui.components.LoadingIndicator
import com.sysalin.tv.ui.components.MDBListRatingsRow
import com.sysalin.tv.ui.components.MonochromePosterPlaceholder
import com.sysalin.tv.ui.components.PosterContinueWatchingCard
import com.sysalin.tv.ui.components.TrailerVideo
import com.sysalin.tv.ui.components.WatchedMarker
import com.sysalin.tv.ui.components.shimmer
import com.sysalin.tv.ui.theme.SysalinTheme

/** A continue watching card in a modern row, in the chosen card style. */
@Composable
internal fun ModernContinueWatchingRowItem(
    payload: ModernPayload.ContinueWatching,
    focusRequester: FocusRequester,
    isFocused: Boolean,
    continueWatchingCardWidth: Float,
    continueWatchingCardHeight: Float,
    blurUnwatchedEpisodes: Boolean,
    useEpisodeThumbnails: Boolean,
    continueWatchingCardStyle: ContinueWatchingCardStyle,
    continueWatchingCornerRadius: Float,
    onItemFocused: () -> Unit,
    onContinueWatchingClick: (ContinueWatchingItem) -> Unit,
    onContinueWatchingOptions: (ContinueWatchingItem) -> Unit,
) {
    val item = payload.item
    val modifier = Modifier
        .focusRequester(focusRequester)
        .onFocusChanged { if (it.isFocused) onItemFocused() }
    // Both lambdas are remembered on the item and the callback, so the card gets the same
    // instances across recompositions until one of those changes.
    val onClick = remember(item, onContinueWatchingClick) { { onContinueWatchingClick(item) } }
    val onLongPress = remember(item, onContinueWatchingOptions) { { onContinueWatchingOptions(item) } }
    // POSTER builds its own poster card from the item's fields. WIDE and CARD share one card that
    // gets the style itself, and only that path receives isFocused and useEpisodeThumbnails.
    when (continueWatchingCardStyle) {
        // The poster url comes from the progress or the next-up info, depending on the variant,
        // and is an empty string when null. An item with no headerSubtitle is passed to the card
        // as a movie.
        ContinueWatchingCardStyle.POSTER -> PosterContinueWatchingCard(
            item = item,
            posterUrl = when (item) {
                is ContinueWatchingItem.InProgress -> item.progress.poster
                is ContinueWatchingItem.NextUp -> item.info.poster
            }.orEmpty(),
            logoUrl = item.logoUrl,
            title = item.headerTitle,
            progress = item.progressFraction,
            isMovie = item.headerSubtitle == null,
            blurEnabled = blurUnwatchedEpisodes,
            cornerRadius = continueWatchingCornerRadius.dp,
            showProgress = true,
            onClick = onClick,
            onLongPress = onLongPress,
            onDetailsClick = null,
            posterWidth = continueWatchingCardWidth.dp,
            posterHeight = continueWatchingCardHeight.dp,
            modifier = modifier,
        )
        ContinueWatchingCardStyle.WIDE, ContinueWatchingCardStyle.CARD -> ContinueWatchingCard(
            item = item,
            onClick = onClick,
            onLongPress = onLongPress,
            modifier = modifier,
            blurUnwatchedEpisodes = blurUnwatchedEpisodes,
            useEpisodeThumbnails = useEpisodeThumbnails,
            cardWidth = continueWatchingCardWidth.dp,
            cardHeight = continueWatchingCardHeight.dp,
            cardStyle = continueWatchingCardStyle,
            isCardFocused = isFocused,
            episodeThumbnailCornerRadius = continueWatchingCornerRadius,
        )
    }
}

/**
 * A catalog or collection-folder card in a modern row. Focus reports the selection (which drives
 * the hero and the expanded backdrop) and the focused item; a placeholder shimmers.
 */
@Composable
internal fun ModernCatalogRowItem(
    item: ModernCarouselItem,
    payload: ModernPayload,
    focusRequester: FocusRequester,
    isFocused: Boolean,
    useLandscapePosters: Boolean,
    alwaysShowLandscapeClearlogo: Boolean,
    showLabels: Boolean,
    placeholderShimmerOffsetState: State<Float>,
    posterCardCornerRadius: Float,
    portraitCatalogCardWidth: Float,
    portraitCatalogCardHeight: Float,
    landscapeCatalogCardWidth: Float,
    landscapeCatalogCardHeight: Float,
    focusedPosterBackdropTrailerMuted: Boolean,
    effectiveExpandEnabled: Boolean,
    effectiveAutoplayEnabled: Boolean,
    trailerPlaybackTarget: FocusedPosterTrailerPlaybackTarget,
    isBackdropExpanded: () -> Boolean,
    expandedTrailerPreviewUrl: () -> String?,
    expandedTrailerPreviewAudioUrl: () -> String?,
    isCatalogItemWatched: (MetaPreview) -> Boolean,
    onItemFocused: () -> Unit,
    onItemFocus: (MetaPreview) -> Unit,
    onPreloadAdjacentItems: () -> Unit?,
    onCatalogSelectionFocused: (FocusedCatalogSelection) -> Unit,
    onNavigateToDetail: (String, String, String) -> Unit,
    onNavigateToFolderDetail: (String, String) -> Unit,
    onLongPress: () -> Unit,
    onBackdropInteraction: (MetaPreview) -> Unit,
    onExpandedCatalogFocusKeyChange: (String) -> Unit,
    enrichedPreviews: State<Map<String, MetaPreview>>,
) {
    val meta = item.metaPreview
    // Only Catalog payloads can be placeholders. A placeholder shimmers, ignores clicks, shows no
    // label or watched marker, and on focus reports only the selection, never the meta.
    val isPlaceholder = payload is ModernPayload.Catalog && payload.itemId.startsWith("__placeholder_")
    val landscape = useLandscapePosters || meta?.posterShape == PosterShape.LANDSCAPE
    // Expansion applies only to portrait cards. For landscape cards, isBackdropExpanded is never
    // called, because of the short-circuit.
    val expanded = !landscape && isBackdropExpanded()
    // An expanded portrait card takes the landscape width but keeps the portrait height, because
    // the height below depends only on landscape. With portrait 140×210 and landscape 260×146, it
    // is drawn 260×210.
    val width = when {
        landscape || expanded -> landscapeCatalogCardWidth
        else -> portraitCatalogCardWidth
    }
    val height = if (landscape) landscapeCatalogCardHeight else portraitCatalogCardHeight
    // Continue watching payloads have no focusKey of their own, so the carousel item's key stands
    // in for it.
    val focusKey = when (payload) {
        is ModernPayload.Catalog -> payload.focusKey
        is ModernPayload.CollectionFolder -> payload.focusKey
        is ModernPayload.ContinueWatching -> item.key
    }
    val shape = RoundedCornerShape(posterCardCornerRadius.dp)
    // An expanded card prefers the hero backdrop and a landscape card the meta's backdropUrl. Each
    // falls back to the item's image url when that is null.
    val image = when {
        expanded -> item.heroPreview.backdrop ?: item.imageUrl
        landscape -> meta?.backdropUrl ?: item.imageUrl
        else -> item.imageUrl
    }
    // The column is as wide as the card, so the label under it is bounded by the card's width.
    Column(modifier = Modifier.width(width.dp)) {
        // A Catalog card navigates only when it is a real item with meta. A folder always opens
        // its detail. Continue watching payloads do nothing here, because their clicks go through
        // ModernContinueWatchingRowItem.
        Card(
            onClick = {
                when (payload) {
                    is ModernPayload.Catalog -> if (!isPlaceholder && meta != null) {
                        onNavigateToDetail(meta.id, meta.apiType, payload.addonBaseUrl)
                    }
                    is ModernPayload.CollectionFolder -> onNavigateToFolderDetail(payload.collectionId, payload.folderId)
                    is ModernPayload.ContinueWatching -> Unit
                }
            },
            onLongClick = onLongPress,
            modifier = Modifier
                .width(width.dp)
                .height(height.dp)
                .focusRequester(focusRequester)
                .onFocusChanged { state ->
                    if (state.isFocused) {
                        // The order is: the generic focus callback, then the selection (which also
                        // covers placeholders), then, for real items only, the meta focus and the
                        // preload of neighbours.
                        onItemFocused()
                        onCatalogSelectionFocused(FocusedCatalogSelection(focusKey, payload))
                        if (meta != null && !isPlaceholder) {
                            onItemFocus(meta)
                            onPreloadAdjacentItems()
                        }
                    }
                },
            shape = CardDefaults.shape(shape),
            scale = CardDefaults.scale(focusedScale = 1.05f),
            border = CardDefaults.border(focusedBorder = Border(SysalinTheme.focusRing.border(2.dp), shape = shape)),
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // A real item with a blank or missing image also gets the placeholder, but it
                // doesn't shimmer, because shimmer is active only for placeholders.
                if (isPlaceholder || image.isNullOrBlank()) {
                    MonochromePosterPlaceholder(
                        modifier = Modifier.fillMaxSize().shimmer(active = isPlaceholder),
                        contentDescription = meta?.name,
                    )
                } else {
                    AsyncImage(
                        model = image,
                        contentDescription = meta?.name ?: item.heroPreview.title,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                // A trailer meant for the expanded card plays over its backdrop while it is expanded.
                // Its url is read only then, so the other cards do not recompose when it changes.
                if (effectiveAutoplayEnabled && trailerPlaybackTarget == FocusedPosterTrailerPlaybackTarget.EXPANDED_CARD && isBackdropExpanded()) {
                    val trailerUrl = expandedTrailerPreviewUrl()
                    if (!trailerUrl.isNullOrBlank()) {
                        // The audio url is read in the same place as the video url. The mute
                        // setting is passed through as it is.
                        TrailerVideo(trailerUrl, expandedTrailerPreviewAudioUrl(), focusedPosterBackdropTrailerMuted, Modifier.fillMaxSize())
                    }
                }
                // This reduces to "expanded, or landscape with alwaysShowLandscapeClearlogo". An
                // expanded card shows its logo even when that setting is off.
                val showLogo = (landscape || expanded) && (alwaysShowLandscapeClearlogo || expanded)
                val logo = item.heroPreview.logo
                if (showLogo && !logo.isNullOrBlank()) {
                    AsyncImage(
                        model = logo,
                        contentDescription = null,
                        contentScale = ContentScale.Fit,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(SysalinTheme.spacing.sm)
                            .fillMaxWidth(0.6f)
                            .heightIn(max = 48.dp),
                    )
                }
                // isCatalogItemWatched is called only for real items with meta.
                if (meta != null && !isPlaceholder && isCatalogItemWatched(meta)) {
                    WatchedMarker(modifier = Modifier.align(Alignment.TopEnd).padding(SysalinTheme.spacing.xs))
                }
            }
        }
        // The label's color and marquee follow isFocused, which the caller supplies, not the
        // card's own focus callback.
        if (showLabels && !isPlaceholder) {
            FocusMarqueeText(
                text = item.heroPreview.title,
                focused = isFocused,
                style = MaterialTheme.typography.labelMedium,
                color = if (isFocused) SysalinTheme.colors.textPrimary else SysalinTheme.colors.textSecondary,
                modifier = Modifier.padding(top = SysalinTheme.spacing.xs),
            )
        }
    }
}

/**
 * The hero's title block: logo or title, the meta line (year, runtime, type, ratings) and the
 * description. While loading a spinner stands in; when hidden (full-screen trailer) it fades out.
 */
@Composable
internal fun HeroTitleBlock(
    preview: () -> HeroPreview?,
    loading: () -> Boolean,
    showDescription: Boolean,
    showRatings: Boolean,
    mdbListShowOnHero: Boolean,
    mdbListRatingOrder: List<String>,
    hidden: () -> Boolean,
    descriptionAutoScrollEnabled: Boolean,
    modifier: Modifier,
) {
    // hidden() is read during composition. The alpha animates between 0 and 1, and since only
    // alpha changes, the column keeps its size while it is faded out.
    val alpha by animateFloatAsState(targetValue = if (hidden()) 0f else 1f, label = "heroTitleAlpha")
    val current = preview()
    Column(
        modifier = modifier.alpha(alpha),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
    ) {
        // With no preview, the column shows a spinner while loading() is true, and otherwise stays
        // empty.
        if (current == null) {
            if (loading()) LoadingIndicator(modifier = Modifier.size(32.dp))
            return@Column
        }
        // The failure flag is remembered per logo url, so a new logo gets a fresh try. When an
        // image load fails, the block falls back to the text title.
        var logoFailed by remember(current.logo) { mutableStateOf(false) }
        if (!current.logo.isNullOrBlank() && !logoFailed) {
            AsyncImage(
                model = current.logo,
                contentDescription = current.title,
                contentScale = ContentScale.Fit,
                alignment = Alignment.CenterStart,
                onError = { logoFailed = true },
                modifier = Modifier.heightIn(max = 96.dp).fillMaxWidth(0.8f),
            )
        } else {
            Text(
                text = current.title,
                style = MaterialTheme.typography.displaySmall,
                color = SysalinTheme.colors.textPrimary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Null parts are dropped before joining. For example, year "2021", no runtime, age
            // "PG-13" and genres ["Drama", "Crime"] give "2021 • PG-13 • Drama". Only the first
            // genre is used.
            val metaLine = listOfNotNull(
                current.yearText,
                current.runtimeText,
                current.ageRating,
                current.genres.firstOrNull(),
            ).joinToString(" • ")
            if (metaLine.isNotBlank()) {
                Text(text = metaLine, style = MaterialTheme.typography.labelLarge, color = SysalinTheme.colors.textSecondary)
            }
            // While mdbListShowOnHero is on, the IMDb text never shows here, even if the MDBList
            // ratings turn out empty and the row below isn't drawn.
            if (showRatings && !current.imdbRatingText.isNullOrBlank() && !mdbListShowOnHero) {
                ImdbRatingSourceLabel()
                Text(text = current.imdbRatingText, style = MaterialTheme.typography.labelLarge, color = SysalinTheme.colors.textSecondary)
            }
        }
        val ratings = current.mdbListRatings
        if (mdbListShowOnHero && !ratings.isNullOrEmpty()) {
            // At most 6 rating sources are shown, in the configured order.
            MDBListRatingsRow(ratings = ratings, maxSources = 6, ratingOrder = mdbListRatingOrder)
        }
        val description = current.description
        // The description is capped at 3 lines, and auto-scrolls only when that setting is on.
        if (showDescription && !description.isNullOrBlank()) {
            com.sysalin.tv.ui.components.AutoScrollingText(
                text = description,
                style = MaterialTheme.typography.bodyMedium,
                color = SysalinTheme.colors.textSecondary,
                maxLines = 3,
                autoScrollEnabled = descriptionAutoScrollEnabled,
            )
        }
    }
}

/**
 * The hero's media: the backdrop (and the trailer playing over it), faded into the background on its left and bottom edges. Keeps
 * [HeroBackdropState.lastDisplayedUrl] on the backdrop drawn.
 */
@Composable
internal fun ModernHeroScene(
    sceneState: () -> ModernHeroSceneState,
    playerActive: () -> Boolean,
    background: Color,
    modifier: Modifier,
    videoWidthPx: Int,
    videoHeightPx: Int,
    onTrailerEnded: () -> Unit,
    onFirstFrameRendered: () -> Unit,
) {
    // The scene state is read once per composition, and the backdrop and trailer below both come
    // from this snapshot.
    val scene = sceneState()
    val backdrop = scene.heroBackdrop
    // The effect is keyed on the url, so it runs once after each change. Null or blank urls never
    // overwrite the recorded value, which keeps the last real backdrop.
    LaunchedEffect(backdrop) {
        if (!backdrop.isNullOrBlank()) HeroBackdropState.lastDisplayedUrl = backdrop
    }
    Box(modifier = modifier) {
        if (!backdrop.isNullOrBlank()) {
            AsyncImage(
                model = backdrop,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        }
        // The focused poster's (or folder's) trailer plays over the backdrop; a new restart key plays it anew.
        val trailerUrl = scene.trailerUrl
        if (scene.trailerActive && !trailerUrl.isNullOrBlank()) {
            // Changing the restart key discards the old video composable and creates a new one, so
            // the same url starts again from the beginning.
            key(scene.trailerRestartKey) {
                TrailerVideo(trailerUrl, scene.trailerAudioUrl, scene.trailerMuted, Modifier.fillMaxSize(), onFirstFrameRendered, onTrailerEnded)
            }
        }
        // The two gradients come after the image and the trailer, so they are drawn over both.
        // This one goes from the background color at the left edge to transparent at x = 600 px.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.horizontalGradient(listOf(background, Color.Transparent), endX = 600f)),
        )
        // The top 60% stays clear. From there, the background color fades in to full at the bottom
        // edge.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(0.6f to Color.Transparent, 1f to background)),
        )
    }
}
