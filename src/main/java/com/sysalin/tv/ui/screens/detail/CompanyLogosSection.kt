/*
 * Renders a titled horizontal row of company logo cards for a TV detail screen and controls how
 * D-pad focus enters, leaves and returns to that row. CompanyLogosSection builds one
 * CompanyLogoCard per MetaCompany inside a LazyRow. It routes focus through shared FocusRequesters
 * and reports each focused company id and a vertical offset through callbacks. Each card loads its
 * logo through Coil as a software bitmap, so khLogoInk can sample the decoded edge pixels and pick
 * a KhLogoInk whose filter is applied to the image. Cards with no logo, or whose logo failed to
 * load, show the company name instead.
 */
package com.sysalin.tv.ui.screens.detail

import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.relocation.BringIntoViewResponder
import androidx.compose.foundation.relocation.bringIntoViewResponder
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil3.BitmapImage
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.allowHardware
import coil3.request.crossfade
import coil3.request.transformations
import com.sysalin.tv.domain.model.MetaCompany
import com.sysalin.tv.kinohub.KhLogoFit
import com.sysalin.tv.ui.theme.SysalinTheme
import kotlin.math.roundToInt

/**
 * Focus restore is driven by two inputs: restoreCompanyId plus a positive restoreFocusToken makes
 * the matching card take restoreRowRequester, and onRestoreFocusHandled fires once that card
 * actually gains focus. Without a restore, lastFocusedCompanyId decides where focus lands when it
 * re-enters the row from outside.
 */
@OptIn(ExperimentalTvMaterial3Api::class, ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@Composable
fun CompanyLogosSection(
    title: String,
    companies: List<MetaCompany>,
    listState: LazyListState,
    onCompanyClick: (MetaCompany) -> Unit = {},
    restoreCompanyId: Int? = null,
    restoreFocusToken: Int = 0,
    lastFocusedCompanyId: Int? = null,
    onLastFocusedCompanyIdChange: (Int) -> Unit = {},
    onRestoreFocusHandled: () -> Unit = {},
    onCompanyFocused: (Float) -> Unit = {},
    upFocusRequester: FocusRequester? = null,
    sectionFocusRequester: FocusRequester? = null,
    allowPageScroll: () -> Boolean = { false },
    windowResetKey: String? = null
) {
    // With no companies nothing is composed, so none of the focus state or effects below exist for
    // an empty row.
    if (companies.isEmpty()) return
    // Window ids are recomputed only when the companies list instance changes, keeping the list
    // passed to keepDetailRowWindow stable across recompositions.
    val companyWindowIds = remember(companies) {
        companies.map { company -> company.toWindowId() }
    }
    // This lookup must build exactly the same strings as the itemsIndexed key below, since both
    // call lazyKey with title and index; an index outside the list yields null rather than
    // throwing.
    val companyLazyKey = remember(companies, title) {
        { index: Int -> companies.getOrNull(index)?.lazyKey(title, index) }
    }
    // windowResetKey is handed through unchanged as resetKey, alongside the row's LazyListState
    // and the id and key lookups built above.
    keepDetailRowWindow(
        state = listState,
        itemIds = companyWindowIds,
        lazyKeyAt = companyLazyKey,
        resetKey = windowResetKey
    )

    val firstItemRequester = remember { FocusRequester() }
    val restoreRowRequester = remember { FocusRequester() }
    val itemFocusRequesters = remember { mutableMapOf<Int, FocusRequester>() }
    // Picks the requester that focusRestorer hands focus to when it re-enters the row. No
    // remembered id gives the first card. An id equal to restoreCompanyId gives
    // restoreRowRequester. An id matching the first company gives firstItemRequester. Any other id
    // gets its own requester, which is created in itemFocusRequesters on demand.
    val restoreTarget = remember(companies, lastFocusedCompanyId, restoreCompanyId) {
        if (lastFocusedCompanyId == null || lastFocusedCompanyId == restoreCompanyId) {
            if (lastFocusedCompanyId != null) restoreRowRequester else firstItemRequester
        } else if (companies.firstOrNull()?.tmdbId == lastFocusedCompanyId) {
            firstItemRequester
        } else {
            // Only ids that reach this branch ever get an entry, so in the item lambda below most
            // cards past index 0 find no requester and attach none.
            itemFocusRequesters.getOrPut(lastFocusedCompanyId) { FocusRequester() }
        }
    }
    // Drops requesters for ids no longer in the list so the map does not keep entries for removed
    // companies; companies without a tmdbId never had an entry.
    LaunchedEffect(companies) {
        val validIds = companies.mapNotNull { it.tmdbId }.toSet()
        itemFocusRequesters.keys.retainAll(validIds)
    }
    var isRestoreInProgress by remember { mutableStateOf(false) }
    // Restore counts as pending as soon as both restore inputs are set, even before the effect
    // below starts, so the first frame already uses the restore-specific focus and scroll
    // behaviour.
    val restoreSuppressUp = isRestoreInProgress || (restoreCompanyId != null && restoreFocusToken > 0)
    LaunchedEffect(restoreCompanyId, restoreFocusToken) {
        if (restoreFocusToken <= 0 || restoreCompanyId == null) return@LaunchedEffect
        isRestoreInProgress = true
        restoreRowRequester.requestFocusAfterFrames(0)
        isRestoreInProgress = false
    }

    val allowPageScrollState = rememberUpdatedState(allowPageScroll)
    // Re-created whenever the restore inputs change, starting from the current pending flag; it
    // stays true until the restore card reports focus, and while true focusRestorer sends
    // re-entering focus to restoreRowRequester.
    val suppressUpNativeNoOp = remember(restoreCompanyId, restoreFocusToken) {
        mutableStateOf(restoreSuppressUp)
    }
    // Set once the restore card gains focus and cleared when any other card does, so the no-scroll
    // responder stays on for the restored card until focus moves.
    val suppressScrollByFocus = remember(restoreCompanyId, restoreFocusToken) {
        mutableStateOf(false)
    }
    // Keeps the page from scrolling while focus is being restored.
    val restoreNoScrollResponder = remember {
        // Reports an empty rectangle at the item's origin to ancestors and does no scrolling
        // itself, so ancestor scrollers are not given the card's real area to reveal.
        object : BringIntoViewResponder {
            override fun calculateRectForParent(localRect: Rect): Rect = Rect.Zero
            override suspend fun bringChildIntoView(localRect: () -> Rect?) = Unit
        }
    }
    // Only lets the page scroll vertically when the caller allows it.
    val stayVerticalResponder = remember {
        object : BringIntoViewResponder {
            /**
             * Blocked vertical scroll keeps the horizontal extent but collapses the height, e.g. a
             * card rect (0,0,140,56) becomes (0,0,140,0), so the LazyRow can still scroll
             * sideways. The lambda is read through rememberUpdatedState because this object is
             * remembered once and would otherwise keep the first allowPageScroll.
             */
            override fun calculateRectForParent(localRect: Rect): Rect =
                if (allowPageScrollState.value()) localRect else localRect.copy(top = 0f, bottom = 0f)

            override suspend fun bringChildIntoView(localRect: () -> Rect?) = Unit
        }
    }

    val spacing = SysalinTheme.spacing
    val rowOffsetY = remember { mutableFloatStateOf(0f) }
    val view = LocalView.current
    val density = LocalDensity.current
    // Keyed only on density, so a later change to the theme's md spacing is not picked up while
    // density stays the same.
    val topAdjust = remember(density) { with(density) { spacing.md.toPx() } }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 20.dp, bottom = spacing.sm)
            .onGloballyPositioned { layout ->
                val bounds = layout.boundsInWindow()
                // Measures how far the section's bottom sits below the view's bottom, plus
                // topAdjust; e.g. a bottom edge at 1200 px in a 1080 px view with topAdjust 16
                // gives 136, while any section ending above the screen edge by more than topAdjust
                // clamps to 0.
                val desiredTop = (bounds.bottom - view.height + topAdjust).coerceAtLeast(0f)
                rowOffsetY.floatValue = desiredTop
            }
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleLarge,
            color = SysalinTheme.colors.textPrimary,
            modifier = Modifier.padding(horizontal = spacing.xxxl)
        )

        // focusRestorer reads suppressUpNativeNoOp at the moment focus re-enters, and focusGroup
        // makes the row one unit for focus traversal and restoration.
        LazyRow(
            state = listState,
            modifier = Modifier
                .fillMaxWidth()
                .then(if (sectionFocusRequester != null) Modifier.focusRequester(sectionFocusRequester) else Modifier)
                .focusRestorer { if (suppressUpNativeNoOp.value) restoreRowRequester else restoreTarget }
                .focusGroup(),
            contentPadding = PaddingValues(horizontal = spacing.xxxl, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(spacing.md)
        ) {
            // The title and index in the key keep keys distinct even when two companies share a
            // name and logo.
            itemsIndexed(
                companies,
                key = { index, company -> company.lazyKey(title, index) }
            ) { index, company ->
                val tmdbId = company.tmdbId
                // A card is the restore target only while a positive token is set and it has a
                // tmdbId equal to restoreCompanyId; companies without an id can never be restored
                // to.
                val isRestoreItem = restoreFocusToken > 0 && tmdbId != null && tmdbId == restoreCompanyId
                // The responder choice is made per recomposition, so it switches as soon as the
                // restore or scroll-suppression flags change.
                Box(
                    modifier = Modifier.bringIntoViewResponder(
                        if (restoreSuppressUp || suppressScrollByFocus.value) {
                            restoreNoScrollResponder
                        } else {
                            stayVerticalResponder
                        }
                    )
                ) {
                    CompanyLogoCard(
                        company = company,
                        focusRequester = when {
                            // The restore card is checked first, so it takes restoreRowRequester
                            // even when it is at index 0.
                            isRestoreItem -> restoreRowRequester
                            index == 0 -> firstItemRequester
                            else -> tmdbId?.let { itemFocusRequesters[it] }
                        },
                        upFocusRequester = upFocusRequester,
                        onFocused = {
                            tmdbId?.let(onLastFocusedCompanyIdChange)
                            onCompanyFocused(rowOffsetY.floatValue)
                            if (isRestoreItem) {
                                // Clearing the up-suppression lets later focus re-entry use
                                // restoreTarget, while scroll suppression stays on for this card
                                // until another card gains focus.
                                suppressUpNativeNoOp.value = false
                                suppressScrollByFocus.value = true
                                onRestoreFocusHandled()
                            } else {
                                suppressScrollByFocus.value = false
                            }
                        },
                        onClick = { onCompanyClick(company) }
                    )
                }
            }
        }
    }
}

/**
 * Fixed 140 dp wide and theme-spaced high. The card consumes a D-pad Up key-down only when
 * upFocusRequester is set and accepts focus; otherwise normal focus search moves Up.
 */
@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
internal fun CompanyLogoCard(
    company: MetaCompany,
    focusRequester: FocusRequester? = null,
    upFocusRequester: FocusRequester? = null,
    onFocused: () -> Unit = {},
    onClick: () -> Unit
) {
    val context = LocalContext.current
    val shape = RoundedCornerShape(SysalinTheme.radii.sm)
    val density = LocalDensity.current
    val cardWidth = 140.dp
    val cardHeight = SysalinTheme.spacing.huge
    val screenWidthPx = remember(density) { with(density) { cardWidth.roundToPx() } }
    val screenHeightPx = remember(density) { with(density) { cardHeight.roundToPx() } }
    // Built only when a logo URL exists; the later size call sets the decode target to four times
    // a 112×36 dp box, e.g. density 2 gives 896×288 px. Hardware bitmaps are disabled because
    // khLogoInk reads pixels with getPixel.
    val logoRequest = remember(context, company.logo, screenWidthPx, screenHeightPx) {
        company.logo?.let { logoUrl ->
            ImageRequest.Builder(context)
                .data(logoUrl)
                .crossfade(true)
                .size(screenWidthPx, screenHeightPx)
                .allowHardware(false)
                .size(
                    (112 * density.density * 4).roundToInt(),
                    (36 * density.density * 4).roundToInt()
                )
                .transformations(KhLogoFit(1_000_000f, 112f, 36f, density.density))
                .build()
        }
    }
    // Both flags are keyed on the logo URL, so a different logo starts again from not-failed and
    // the transparent ink.
    val logoFailed = remember(company.logo) { mutableStateOf(false) }
    val logoInk = remember(company.logo) { mutableStateOf(KhLogoInk.TRANSPARENT) }
    // Cards for companies without a tmdbId still take focus but ignore clicks.
    Card(
        onClick = { if (company.tmdbId != null) onClick() },
        modifier = Modifier
            .width(cardWidth)
            .height(cardHeight)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onPreviewKeyEvent { event ->
                upFocusRequester != null &&
                    event.type == KeyEventType.KeyDown &&
                    event.key == Key.DirectionUp &&
                    upFocusRequester.requestFocus()
            }
            .onFocusChanged { if (it.isFocused) onFocused() },
        shape = CardDefaults.shape(shape = shape),
        colors = CardDefaults.colors(
            containerColor = Color.Transparent,
            focusedContainerColor = Color.White.copy(alpha = 0.12f)
        ),
        border = CardDefaults.border(
            focusedBorder = Border(
                border = SysalinTheme.focusRing.border(SysalinTheme.spacing.xxs),
                shape = shape
            )
        ),
        scale = CardDefaults.scale(focusedScale = 1.03f)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(cardHeight)
                .clip(shape)
                .background(Color.Transparent),
            contentAlignment = Alignment.Center
        ) {
            // After one load error the card falls back to the name text for as long as the logo
            // URL stays the same.
            if (logoRequest != null && !logoFailed.value) {
                AsyncImage(
                    model = logoRequest,
                    contentDescription = company.name,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    contentScale = ContentScale.Fit,
                    colorFilter = logoInk.value.filter,
                    onSuccess = { success ->
                        (success.result.image as? BitmapImage)?.bitmap?.let { logoInk.value = khLogoInk(it) }
                    },
                    onError = { logoFailed.value = true }
                )
            } else {
                Text(
                    text = company.name,
                    style = MaterialTheme.typography.labelLarge,
                    color = Color.White,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(horizontal = SysalinTheme.spacing.lg)
                )
            }
        }
    }
}

// Samples edge pixels of the logo to pick the ink that keeps it readable.
fun khLogoInk(bitmap: Bitmap): KhLogoInk {
    // Images smaller than 4 px in either direction are not sampled at all.
    if (bitmap.width < 4 || bitmap.height < 4) return KhLogoInk.TRANSPARENT
    val w = bitmap.width
    val h = bitmap.height
    // Samples eight points: the four corners and the midpoint of each edge. A pixel that cannot be
    // read counts as 0, whose alpha is 0, so the alpha filter drops it together with any sample
    // whose alpha is 200 or less.
    val corners = listOf(
        0 to 0, w - 1 to 0,
        0 to h - 1, w - 1 to h - 1,
        w / 2 to 0, w / 2 to h - 1,
        0 to h / 2, w - 1 to h / 2
    ).map { (x, y) ->
        runCatching { bitmap.getPixel(x, y) }.getOrDefault(0)
    }.filter { AndroidColor.alpha(it) > 200 }
    // Fewer than six opaque samples, e.g. a logo on a transparent background, leaves the ink
    // transparent.
    if (corners.size < 6) return KhLogoInk.TRANSPARENT
    // Weighted brightness on a 0–255 scale; six white samples average 255 and give DARK_ON_LIGHT,
    // while pure blue (0,0,255) scores about 29 and gives LIGHT_ON_DARK.
    val avgLuma = corners.map {
        0.299 * AndroidColor.red(it) + 0.587 * AndroidColor.green(it) + 0.114 * AndroidColor.blue(it)
    }.average()
    return if (avgLuma >= 128.0) KhLogoInk.DARK_ON_LIGHT else KhLogoInk.LIGHT_ON_DARK
}

/**
 * Falls back to the name when there is no tmdbId, e.g. id 42 with name "A" gives "42:A", while a
 * company without an id gives "A:A".
 */
private fun MetaCompany.toWindowId(): String =
    (tmdbId?.toString() ?: name) + ":" + name

/**
 * A null logo contributes an empty segment; keep this format in sync with the companyLazyKey
 * lookup.
 */
private fun MetaCompany.lazyKey(title: String, index: Int): String =
    "$title-$index-${name}-${logo.orEmpty()}"
