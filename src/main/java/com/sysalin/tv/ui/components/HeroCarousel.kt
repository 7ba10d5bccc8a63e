/*
 * Renders a 400dp-tall rotating hero banner of MetaPreview items for a TV screen, with D-pad
 * paging, timed auto-advance and a row of position pills. HeroCarousel owns the activeIndex state.
 * Key events, the auto-advance loop and the clamped initial index all write it, and a Crossfade
 * keyed on it composes HeroCarouselSlide for the chosen item. Each slide stacks
 * HeroCarouselBackdrop, a logo or title, a meta line, ratings and a description. The description
 * can report a scroll hold through a callback, which pauses auto-advance while the held slide
 * stays active.
 */
package com.sysalin.tv.ui.components

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.colorSpace
import coil3.request.crossfade
import com.sysalin.tv.domain.model.MDBListSettings
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.theme.SysalinTheme
import com.sysalin.tv.ui.util.LocalRecompositionHighlighterEnabled
import com.sysalin.tv.ui.util.StableList
import com.sysalin.tv.ui.util.contentTextDirection
import com.sysalin.tv.ui.util.formatHeroRuntime
import com.sysalin.tv.ui.util.localizedContentType
import com.sysalin.tv.ui.util.localizedGenreLabel
import com.sysalin.tv.ui.util.recompositionHighlighter
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/**
 * Composes the carousel and keeps activeIndex within the list. It reports focus and active-item
 * changes through the callbacks, and it opens the active item on a center or Enter key release or
 * an accessibility click. Left and right keys page without wrapping. Only the timer wraps from the
 * last slide to the first.
 */
@Composable
fun HeroCarousel(
    items: StableList<MetaPreview>,
    onItemClick: (MetaPreview) -> Unit,
    onItemFocus: (MetaPreview) -> Unit = {},
    onActiveItemChanged: (MetaPreview) -> Unit = {},
    focusRequester: FocusRequester? = null,
    showImdbRatings: Boolean = true,
    showBackdrop: Boolean = true,
    fullWidth: androidx.compose.ui.unit.Dp = androidx.compose.ui.unit.Dp.Unspecified,
    initialActiveIndex: Int = 0,
    mdbListShowOnHero: Boolean = false,
    mdbListRatingOrder: List<String> = MDBListSettings.DEFAULT_RATING_ORDER,
    descriptionAutoScrollEnabled: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Returns before any state is remembered, so an empty list draws nothing and has no carousel
    // state to keep.
    if (items.isEmpty()) return

    // The long-running effects and key handlers read these wrappers, so they always call the
    // latest lambdas without restarting when the caller passes new ones.
    val currentOnItemClick by rememberUpdatedState(onItemClick)
    val currentOnItemFocus by rememberUpdatedState(onItemFocus)
    val currentOnActiveItemChanged by rememberUpdatedState(onActiveItemChanged)

    var activeIndex by remember {
        // remember has no key, so initialActiveIndex is read only on first composition. It is
        // clamped into range; with 5 items, 7 becomes 4 and -2 becomes 0.
        mutableIntStateOf(initialActiveIndex.coerceIn(0, (items.size - 1).coerceAtLeast(0)))
    }
    // A list that shrank below the active slide pulls it back to the last one.
    if (activeIndex > items.lastIndex) activeIndex = items.lastIndex
    // True while the carousel box itself or any of its descendants holds focus.
    var isFocused by remember { mutableStateOf(false) }
    // -1 means no slide holds. Otherwise it is the index of the slide whose description asked
    // auto-advance to wait.
    var descriptionScrollHoldIndex by remember { mutableIntStateOf(-1) }

    val isRtl = LocalLayoutDirection.current == androidx.compose.ui.unit.LayoutDirection.Rtl

    // Fires when focus arrives and again on every slide change while focused, but never while
    // unfocused.
    LaunchedEffect(activeIndex, isFocused) {
        if (isFocused) {
            items.getOrNull(activeIndex)?.let { currentOnItemFocus(it) }
        }
    }

    // Unlike the focus callback, this reports the active item whether or not the carousel is
    // focused, and again when a new list arrives.
    LaunchedEffect(activeIndex, items) {
        items.getOrNull(activeIndex)?.let { currentOnActiveItemChanged(it) }
    }

    // Restarts whenever focus toggles or the item count changes, so each focus change resets the
    // timer. The first advance comes 30 s after a restart (20 s initial wait plus one 10 s tick),
    // then every 10 s. A single-item list never advances.
    LaunchedEffect(isFocused, items.size) {
        if (items.size <= 1) return@LaunchedEffect
        delay(AUTO_ADVANCE_INTERVAL_MS * 2)
        while (true) {
            delay(AUTO_ADVANCE_INTERVAL_MS)
            // Suspends while the held index equals the active slide and resumes once the hold is
            // released or the active slide moves elsewhere.
            snapshotFlow { descriptionScrollHoldIndex == activeIndex }
                .first { isHeld -> !isHeld }
            // While focused the loop keeps ticking but does not move the slide, so the user's
            // choice stays put.
            if (!isFocused) {
                // Wraps around: with 3 items, index 2 advances to 0.
                activeIndex = (activeIndex + 1) % items.size
            }
        }
    }

    Box(
        modifier = modifier
            .let { mod ->
                if (fullWidth != androidx.compose.ui.unit.Dp.Unspecified) mod.requiredWidth(fullWidth)
                else mod.fillMaxWidth()
            }
            .height(400.dp)
            .then(focusRequester?.let { Modifier.focusRequester(it) } ?: Modifier)
            .onFocusChanged { focusState ->
                isFocused = focusState.hasFocus || focusState.isFocused
            }
            // Accessibility: expose the whole carousel as a Role.Button named after the active item.
            .semantics(mergeDescendants = false) {
                // Uses getOrNull with an empty fallback, so this label reads no element when the
                // index is out of range.
                contentDescription = items.getOrNull(activeIndex)?.name ?: ""
            }
            .focusable()
            .semantics(mergeDescendants = false) {
                // Gives assistive services a button role and a click action that opens the same
                // item the Enter and center keys open.
                role = Role.Button
                contentDescription = items[activeIndex].name
                onClick {
                    currentOnItemClick(items[activeIndex])
                    true
                }
            }
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) {
                    // Opening happens on key release, not key press, for DirectionCenter and
                    // Enter. Returning true consumes the event, and any other release falls
                    // through unhandled.
                    if (event.type != KeyEventType.KeyUp) {
                        false
                    } else {
                        if (event.key != Key.DirectionCenter) {
                            if (event.key != Key.Enter) false
                            else {
                                currentOnItemClick(items[activeIndex])
                                true
                            }
                        } else {
                            currentOnItemClick(items[activeIndex])
                            true
                        }
                    }
                } else {
                    // Key-down branch. Left and right change the slide, and the direction swaps
                    // under RTL. At either end the handler returns false, so the event is not
                    // consumed and focus can leave the carousel. With 5 items at index 4 in LTR,
                    // Right returns false. Up, down and other keys also pass through.
                    if (event.key != Key.DirectionLeft) {
                        if (event.key != Key.DirectionRight) false
                        else {
                            if (isRtl) {
                                if (activeIndex > 0) {
                                    activeIndex--
                                    true
                                } else {
                                    false
                                }
                            } else {
                                if (activeIndex < items.size - 1) {
                                    activeIndex++
                                    true
                                } else {
                                    false
                                }
                            }
                        }
                    } else {
                        if (isRtl) {
                            if (activeIndex < items.size - 1) {
                                activeIndex++
                                true
                            } else {
                                false
                            }
                        } else {
                            if (activeIndex > 0) {
                                activeIndex--
                                true
                            } else {
                                false
                            }
                        }
                    }
                }
            },
    ) {
        // During the 300 ms fade the outgoing and incoming slides are both composed, each with its
        // own index captured in the hold callback below.
        Crossfade(
            targetState = activeIndex,
            animationSpec = tween(300),
            label = "heroSlide"
        ) { index ->
            items.getOrNull(index)?.let { item ->
                HeroCarouselSlide(
                    preview = item,
                    showImdbRatings = showImdbRatings,
                    showBackdrop = showBackdrop,
                    mdbListShowOnHero = mdbListShowOnHero,
                    mdbListRatingOrder = mdbListRatingOrder,
                    descriptionAutoScrollEnabled = descriptionAutoScrollEnabled,
                    onDescriptionScrollHoldChanged = { isHeld ->
                        if (isHeld) {
                            // A slide that starts holding takes ownership of the hold by writing
                            // its own index.
                            descriptionScrollHoldIndex = index
                        } else if (descriptionScrollHoldIndex == index) {
                            // Clears the hold only if this slide still owns it, so a release from
                            // the fading-out slide cannot cancel a hold the new slide set.
                            descriptionScrollHoldIndex = -1
                        }
                    }
                )
            }
        }

        // These values are read once per composition, outside the loop, and shared by every pill.
        val focusBrush = SysalinTheme.focusRing.brush()
        val inactiveDotColor = Color.White.copy(alpha = 0.3f)
        val dotShape = RoundedCornerShape(3.dp)

        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = SysalinTheme.spacing.lg),
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
            verticalAlignment = Alignment.Top
        ) {
            // One pill per item, drawn in list order under the slides.
            for (itemIndex in items.indices) {
                val isActive = itemIndex == activeIndex
                // The active pill is widened to the xxl spacing and made 6dp tall. The others use
                // the md width and xs height, so the current position stands out.
                val activeWidth = if (isActive) SysalinTheme.spacing.xxl else SysalinTheme.spacing.md
                val activeHeight = if (isActive) 6.dp else SysalinTheme.spacing.xs

                Box(
                    modifier = Modifier
                        .size(activeWidth, activeHeight)
                        .clip(dotShape)
                        .then(
                            if (isActive) Modifier.background(focusBrush)
                            else Modifier.background(inactiveDotColor)
                        )
                )
            }
        }
    }
}

/**
 * Lays out one hero slide. It shows an optional backdrop, then a bottom-start column holding the
 * logo or title, a meta row (type and genre, runtime and year, IMDb rating), an optional MDBList
 * ratings row and an optional auto-scrolling description. Derived strings are remembered against
 * their inputs, so they are recomputed only when the preview or settings change.
 */
@Composable
private fun HeroCarouselSlide(
    preview: MetaPreview,
    showImdbRatings: Boolean,
    showBackdrop: Boolean,
    mdbListShowOnHero: Boolean = false,
    mdbListRatingOrder: List<String> = MDBListSettings.DEFAULT_RATING_ORDER,
    descriptionAutoScrollEnabled: Boolean = false,
    onDescriptionScrollHoldChanged: (Boolean) -> Unit = {}
) {
    val showDebugHighlight = LocalRecompositionHighlighterEnabled.current
    val context = LocalContext.current
    val density = LocalDensity.current
    // Logo target size in pixels for the image request. It is floored at 1 so the request size is
    // never zero.
    val logoWidthPx = remember(density) {
        with(density) { HeroLogoWidth.roundToPx() }.coerceAtLeast(1)
    }
    val logoHeightPx = remember(density) {
        with(density) { HeroLogoHeight.roundToPx() }.coerceAtLeast(1)
    }
    val logoUrl = preview.logo
    // Keyed on the URL, so a new logo URL gets a fresh attempt after an earlier load failed.
    var logoFailed by remember(logoUrl) { mutableStateOf(false) }
    // Falls back to the name text when the logo URL is null or blank, or when loading it has
    // failed.
    val showLogo = !logoUrl.isNullOrBlank() && !logoFailed
    // Rebuilt only when the URL, context or pixel size changes. It stays null when there is no
    // logo URL.
    val heroLogoRequest = remember(logoUrl, context, logoWidthPx, logoHeightPx) {
        logoUrl?.let {
            ImageRequest.Builder(context)
                .data(it)
                .crossfade(true)
                .size(logoWidthPx, logoHeightPx)
                .build()
        }
    }
    // Turns a blank label into null so it drops out of the joined meta text.
    val localizedCategory = remember(preview.apiType, context) {
        localizedContentType(context, preview.apiType).ifBlank { null }
    }
    // Only the first genre is shown, and a blank first genre yields null.
    val localizedGenre = remember(preview.genres, context) {
        preview.genres.firstOrNull()
            ?.takeIf { it.isNotBlank() }
            ?.let { localizedGenreLabel(context, it) }
    }
    // For example, "Movie • Drama"; with one part there is no separator. With both null the result
    // is an empty string, which hides the meta text.
    val heroMetaText = remember(localizedCategory, localizedGenre) {
        listOfNotNull(localizedCategory, localizedGenre).joinToString(" • ")
    }
    val localizedDuration = remember(preview.runtime) {
        formatHeroRuntime(preview.runtime)
    }
    // Takes the first standalone four-digit number. When there is none, it takes the trimmed text
    // before the first hyphen. "2019-05-03" gives "2019", and an empty leading part gives null.
    val extractedYear = remember(preview.releaseInfo) {
        preview.releaseInfo?.let { release ->
            YEAR_REGEX.find(release)?.value ?: release.split("-").firstOrNull()?.trim()?.takeIf { it.isNotEmpty() }
        }
    }
    // Runtime comes first, then year. Nulls are dropped, so the list has 0 to 2 entries.
    val timelineItems = remember(localizedDuration, extractedYear) {
        listOfNotNull(localizedDuration, extractedYear)
    }
    // One decimal place, so 7.46 becomes "7.5". String.format uses the default locale, so the
    // separator may be a comma.
    val imdbRatingText = remember(preview.imdbRating, showImdbRatings) {
        if (showImdbRatings) {
            preview.imdbRating?.let { String.format("%.1f", it) }
        } else {
            null
        }
    }
    // True only when the setting is on and the ratings map is non-null and non-empty. In that case
    // the single IMDb figure below is replaced by the MDBList row.
    val hasMdbListRatings = mdbListShowOnHero && preview.mdbListRatings?.isEmpty() == false

    Box(
        modifier = Modifier
            .fillMaxSize()
            .then(if (showDebugHighlight) Modifier.recompositionHighlighter() else Modifier),
        contentAlignment = Alignment.TopStart
    ) {
        // Backdrop
        if (showBackdrop) {
            // fullPage = false sizes the backdrop request to the 400dp hero height rather than the
            // full screen.
            HeroCarouselBackdrop(
                item = preview,
                fullPage = false,
                modifier = Modifier.fillMaxSize()
            )
        }

        // Bottom-start content: logo/title, meta line, ratings, description
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(
                    start = SysalinTheme.spacing.xxxl,
                    end = SysalinTheme.spacing.xxxl,
                    bottom = SysalinTheme.spacing.xxxl
                )
                .fillMaxWidth(0.42f),
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
            horizontalAlignment = Alignment.Start
        ) {
            // Logo or title
            if (showLogo) {
                // onError flips logoFailed, which recomposes this slide into the text title.
                AsyncImage(
                    model = heroLogoRequest,
                    contentDescription = preview.name,
                    modifier = Modifier
                        .height(HeroLogoHeight)
                        .widthIn(min = 100.dp, max = HeroLogoMaxWidth)
                        .fillMaxWidth(),
                    contentScale = ContentScale.Fit,
                    alignment = Alignment.CenterStart,
                    onError = {
                        logoFailed = true
                    }
                )
            } else {
                Text(
                    text = preview.name,
                    style = MaterialTheme.typography.headlineLarge,
                    color = SysalinTheme.colors.textPrimary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // Meta line (type • genre), then runtime/year and IMDb rating
            if (heroMetaText.isNotBlank() || timelineItems.isNotEmpty() || imdbRatingText != null) {
                // The row is drawn only when at least one of meta text, timeline or IMDb rating
                // exists.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (heroMetaText.isNotBlank()) {
                        // When something follows the meta text, weight with fill = false lets it
                        // shrink and ellipsize to leave room for runtime, year and rating, without
                        // stretching when short.
                        Text(
                            text = heroMetaText,
                            style = MaterialTheme.typography.labelMedium,
                            color = SysalinTheme.colors.textSecondary,
                            maxLines = 1,
                            modifier = if (timelineItems.isNotEmpty() || imdbRatingText != null) Modifier.weight(1f, fill = false) else Modifier,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    if (timelineItems.isNotEmpty() || imdbRatingText != null) {
                        // The divider separates the two groups only when both are present.
                        if (heroMetaText.isNotBlank()) {
                            HeroCarouselMetaDivider()
                        }
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Dividers sit only between entries, so runtime and year appear as "2h
                            // 10m • 2019"-style pairs.
                            timelineItems.forEachIndexed { index, item ->
                                if (index > 0) HeroCarouselMetaDivider()
                                Text(
                                    text = item,
                                    style = MaterialTheme.typography.labelMedium,
                                    color = SysalinTheme.colors.textSecondary,
                                    maxLines = 1
                                )
                            }
                            // The IMDb rating is suppressed when MDBList ratings are shown, so it
                            // does not appear twice.
                            if (imdbRatingText != null && !hasMdbListRatings) {
                                if (timelineItems.isNotEmpty()) HeroCarouselMetaDivider()
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.xs),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    ImdbRatingSourceLabel(
                                        Modifier.size(SysalinTheme.spacing.xl),
                                        MaterialTheme.typography.labelMedium,
                                        SysalinTheme.colors.textSecondary
                                    )
                                    Text(
                                        text = imdbRatingText,
                                        style = MaterialTheme.typography.labelMedium,
                                        color = SysalinTheme.colors.textSecondary,
                                        maxLines = 1
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // MDBList-style ratings on hero
            if (hasMdbListRatings) {
                // The !! relies on hasMdbListRatings, which already checked the map is non-null.
                // At most 6 sources are shown, in the given order.
                MDBListRatingsRow(
                    ratings = preview.mdbListRatings!!,
                    maxSources = 6,
                    ratingOrder = mdbListRatingOrder
                )
            }

            // Description
            preview.description?.takeIf { it.isNotBlank() }?.let { desc ->
                AutoScrollingText(
                    text = desc,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        textDirection = contentTextDirection(desc)
                    ),
                    color = SysalinTheme.colors.textPrimary,
                    maxLines = 4,
                    autoScrollEnabled = descriptionAutoScrollEnabled,
                    onScrollHoldChanged = onDescriptionScrollHoldChanged
                )
            }
        }
    }
}

/**
 * Small round dot used between meta items. Its side is the larger of the xs and xxs spacings.
 */
@Composable
private fun HeroCarouselMetaDivider() {
    Box(
        modifier = Modifier
            .size(SysalinTheme.spacing.xs.coerceAtLeast(SysalinTheme.spacing.xxs))
            .clip(RoundedCornerShape(50))
            .background(SysalinTheme.colors.textTertiary.copy(alpha = 0.78f))
    )
}

/**
 * Draws a backdrop image cropped from the top, then overlays a bottom fade and a left-side fade in
 * the theme background color so text over it stays readable. fullPage switches the request height,
 * the color space and the gradient stops and extents. The carousel uses the 400dp variant.
 */
@Composable
fun HeroCarouselBackdrop(
    item: MetaPreview,
    fullPage: Boolean,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    // The request width is the screen width in pixels, floored at 1.
    val targetWidthPx = remember(configuration.screenWidthDp, density) {
        with(density) { configuration.screenWidthDp.dp.roundToPx() }.coerceAtLeast(1)
    }
    // The height is the full screen height when fullPage, otherwise 400dp, matching the carousel
    // box.
    val targetHeightPx = remember(configuration.screenHeightDp, density, fullPage) {
        with(density) {
            (if (fullPage) configuration.screenHeightDp else 400).dp.roundToPx()
        }.coerceAtLeast(1)
    }
    // crossfade is off and the request is sized to the target, so a slide change shows the new
    // image directly under the carousel's own Crossfade.
    val backdropRequest = remember(context, item.backdropUrl, targetWidthPx, targetHeightPx, fullPage) {
        ImageRequest.Builder(context)
            .data(item.backdropUrl)
            .crossfade(false)
            .size(targetWidthPx, targetHeightPx)
            .apply {
                // ColorSpace exists only from API 26. Older devices and the non-full-page variant
                // keep the loader's default color space.
                if (fullPage && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    colorSpace(android.graphics.ColorSpace.get(android.graphics.ColorSpace.Named.SRGB))
                }
            }
            .build()
    }
    val backgroundColor = SysalinTheme.colors.background
    Box(
        modifier = modifier
            .graphicsLayer {
                // Renders the image and both gradients into one offscreen layer before it is
                // composited onto the screen.
                compositingStrategy = CompositingStrategy.Offscreen
            }
            .drawWithCache {
                // The bottom fade starts 30% down in the hero (120 px of a 400 px box) and 55%
                // down on a full page.
                val topFadeStart = size.height * if (fullPage) 0.55f else 0.3f
                // The side fade covers 72% of the width in the hero (1382.4 px of 1920) and 66% on
                // a full page.
                val sideFadeEnd = size.width * if (fullPage) 0.66f else 0.72f
                val bgColor = backgroundColor

                // Bottom fade: transparent → dark
                val bottomFade = Brush.verticalGradient(
                    colorStops = if (fullPage) arrayOf(
                        0f to Color.Transparent,
                        0.4222f to bgColor.copy(alpha = 0.32f),
                        0.7778f to bgColor.copy(alpha = 0.62f),
                        1f to bgColor.copy(alpha = 0.78f)
                    ) else arrayOf(
                        0f to Color.Transparent,
                        0.4286f to bgColor.copy(alpha = 0.5f),
                        0.7143f to bgColor.copy(alpha = 0.85f),
                        1f to bgColor
                    ),
                    startY = topFadeStart,
                    endY = size.height
                )

                // Side fade: heavily opaque on left, fading to transparent on right
                val sideFade = Brush.horizontalGradient(
                    colorStops = if (fullPage) arrayOf(
                        0.0000f to bgColor.copy(alpha = 0.98f),
                        0.2424f to bgColor.copy(alpha = 0.88f),
                        0.5152f to bgColor.copy(alpha = 0.56f),
                        0.7879f to bgColor.copy(alpha = 0.20f),
                        1.0000f to Color.Transparent
                    ) else arrayOf(
                        0.0000f to bgColor.copy(alpha = 0.98f),
                        0.2222f to bgColor.copy(alpha = 0.88f),
                        0.4722f to bgColor.copy(alpha = 0.56f),
                        0.7778f to bgColor.copy(alpha = 0.20f),
                        1.0000f to Color.Transparent
                    ),
                    startX = 0f,
                    endX = sideFadeEnd
                )
                // The image is drawn first and the gradients after it, so they darken the picture
                // rather than sit beneath it.
                onDrawWithContent {
                    drawContent()
                    // The rect spans exactly startY to endY of the bottom gradient, so its color
                    // stops map across that band only.
                    drawRect(
                        brush = bottomFade,
                        topLeft = Offset(0f, topFadeStart),
                        size = Size(size.width, size.height - topFadeStart)
                    )
                    // The side rect ends at sideFadeEnd, the same x where the gradient reaches
                    // transparent, so the rest of the image is left untouched.
                    drawRect(
                        brush = sideFade,
                        topLeft = Offset(0f, 0f),
                        size = Size(sideFadeEnd, size.height)
                    )
                }
            }
    ) {
        // Crop with TopCenter fills the box and trims the sides and bottom, keeping the top of the
        // image visible.
        AsyncImage(
            model = backdropRequest,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alignment = Alignment.TopCenter
        )
    }
}

/**
 * Word boundaries stop it matching four digits inside a longer number.
 */
private val YEAR_REGEX = Regex("\\b\\d{4}\\b")
/**
 * The logo height and width also size the image request, so the loaded logo matches the 100dp by
 * 220dp box.
 */
private val HeroLogoHeight = 100.dp
private val HeroLogoWidth = 220.dp
private val HeroLogoMaxWidth = 220.dp
/**
 * Auto-advance tick. The first advance after a restart waits twice this interval plus one more
 * tick.
 */
private const val AUTO_ADVANCE_INTERVAL_MS = 10000L
