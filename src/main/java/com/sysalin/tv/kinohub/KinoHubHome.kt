/*
 * Builds the KinoHub home screen. Catalog rows are filtered into shelves for the chosen section,
 * and the focused card becomes the spotlight drawn over the backdrop. Before anything is focused,
 * a seeded pick from the first shelf takes that place. Cards report focus into focusedItem or
 * focusedCw, which recompute the Spot. The availability cache's version counter recomputes spots
 * and quality marks when new answers arrive. A saved pair of list index and item key focuses the
 * last opened card again on return. A one-time flag sends focus to the play button on request.
 * Shared FocusRequesters live in one map keyed by role strings.
 */
package com.sysalin.tv.kinohub

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import coil3.compose.AsyncImage
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.stableKey
import com.sysalin.tv.ui.screens.home.ContinueWatchingItem
import com.sysalin.tv.ui.screens.home.continueWatchingItemKey
import java.time.LocalDate
import kotlin.random.Random
import kotlinx.coroutines.launch

/** The spotlight of a catalog item; availability comes from the Torrentio cache when known. */
internal fun spotOf(item: MetaPreview): Spot = Spot(
    key = item.apiType + ":" + item.id,
    title = item.name,
    logo = item.logo,
    backdrop = item.background ?: item.poster,
    meta = listOfNotNull(item.releaseInfo, item.genres.take(2).joinToString(", ").ifBlank { null }, item.runtime)
        .joinToString(" · "),
    rating = item.imdbRating?.toFloat(),
    description = item.description,
    badge = badgeOf(item),
    avail = KinoHubAvailability.cached(item.id),
    isMovie = item.apiType == "movie",
)

/**
 * A title's status by its release date: soon before it, new within the 8 months the catalog
 * server's new-releases shelf counts as new; null without a date.
 */
internal fun badgeOf(item: MetaPreview, today: LocalDate = LocalDate.now()): Badge? {
    // Only the first ten characters are parsed as an ISO date, so a value with a time part counts
    // as its day. Any value that does not parse gives no badge.
    val date = item.released?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: return null
    return when {
        date.isAfter(today) -> Badge.SOON
        // The limit itself still counts: a release exactly 8 months before today is NEW, one day
        // earlier gives null. Anything after today is SOON, whatever its age.
        !date.isBefore(today.minusMonths(8)) -> Badge.NEW
        else -> null
    }
}

/** What a continue-watching card shows: the episode (else the time left) under the title, and the played part. */
internal fun cwFaceOf(item: ContinueWatchingItem): CwFace = CwFace(
    title = item.headerTitle,
    image = item.imageUrl,
    sub = item.episodeDescription ?: item.remainingTimeText.orEmpty(),
    progress = item.progressFraction.takeIf { it > 0f },
)

/** The spotlight of a continue-watching card, with the title's logo. */
internal fun spotOf(item: ContinueWatchingItem, face: CwFace): Spot = Spot(
    key = "cw:" + item.contentId(),
    title = face.title,
    logo = item.logoUrl,
    backdrop = face.image,
    meta = face.sub,
    rating = null,
    description = null,
    badge = null,
    isMovie = item.contentType() == "movie",
)

/**
 * Shelves of the chosen section: rows of the other type are left out, empty rows too. The catalog
 * server's new-releases shelf marks its cards with their badges.
 */
internal fun homeShelves(rows: List<CatalogRow>, section: KinoHubSection): List<HomeShelf> = rows
    .filter {
        // This when is the lambda's result, so it must cover every KinoHubSection. A new section
        // fails to compile here until it is handled.
        when (section) {
            KinoHubSection.ALL -> true
            KinoHubSection.MOVIES -> it.type == "movie"
            KinoHubSection.SERIES -> it.type == "series"
        }
    }
    .filter { it.items.isNotEmpty() }
    .map { HomeShelf(it.stableKey(), it.catalogName, it.addonName, it.items, it, newBadges = it.catalogId == "kh.movie.new") }

/** Under the spotlight title: meta line, rating, availability and the description. */
@Composable
internal fun WatchInfo(spot: Spot, isLive: Boolean) {
    Column(Modifier.widthIn(max = 560.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            if (isLive) Text("● LIVE", color = Color(0xFFE5484D), fontSize = 14.sp, fontWeight = FontWeight.Bold)
            spot.badge?.let { BadgePill(it, small = true) }
            // meta is blank when a catalog item has no release info, genres or runtime, or when a
            // continue-watching card has no sub line. The row then shows no text for it.
            if (spot.meta.isNotBlank()) Text(spot.meta, color = Hk.Text2, fontSize = 15.sp, maxLines = 1)
            (spot.rating ?: spot.tmdbVote)?.let { Text("★ %.1f".format(it), color = Hk.Gold, fontSize = 15.sp) }
        }
        // avail is null while the availability cache holds no answer for the title, and then the
        // summary is left out.
        spot.avail?.let { KhAvailSummary(it, small = true) }
        spot.description?.let {
            Text(it, color = Hk.Text3, fontSize = 14.sp, lineHeight = 19.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * KinoHub home: the top bar, the spotlight of the focused title (backdrop, title, watch info)
 * and the catalog shelves of the chosen section. Tabs other than home / movies / series go to
 * [onNavigate]; a card opens through [onOpenItem]; a shelf scrolled to its end asks [onLoadMore].
 * A change of [focusRequest] (other than 0) moves focus into the bar; [onBarFocus] tells whether
 * focus is inside it. [continueWatching] is the row above the shelves ([onOpenContinue] opens a
 * card); the hero's play button plays a movie through [onPlayItem] and opens a series. With
 * [heroRequested] the home opens on that button, over the first title of [KhHeroOrder].
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun KinoHubHome(
    rows: List<CatalogRow>,
    onOpenItem: (MetaPreview) -> Unit,
    onLoadMore: (CatalogRow) -> Unit,
    onNavigate: (KinoHubTab) -> Unit,
    focusRequest: Int = 0,
    onBarFocus: (Boolean) -> Unit = {},
    continueWatching: List<ContinueWatchingItem> = emptyList(),
    onOpenContinue: (ContinueWatchingItem) -> Unit = {},
    onPlayItem: (MetaPreview) -> Unit = onOpenItem,
    heroRequested: Boolean = false,
) {
    val context = LocalContext.current
    val section by KinoHubSections.current
    // Recomputed only when rows or the section change.
    val shelves = remember(rows, section) { homeShelves(rows, section) }
    var focusedItem by remember { mutableStateOf<MetaPreview?>(null) }
    var focusedCw by remember { mutableStateOf<ContinueWatchingItem?>(null) }
    // Shuffling with KhHeroOrder's seed makes the pick repeatable. The same seed and the same
    // first shelf give the same hero after recomposition or a return. A new shelf list picks
    // again.
    val heroItem = remember(shelves) { shelves.firstOrNull()?.items?.shuffled(Random(KhHeroOrder.seed))?.firstOrNull() }
    // spotOf reads the availability cache only when it runs. Using this counter as a key of the
    // spot below makes the spot recompute when the cache gets new answers.
    val availVersion by KinoHubAvailability.version.collectAsState()
    // A focused continue-watching card wins over a catalog card. Focusing a catalog card clears
    // focusedCw, while focusing a continue card leaves focusedItem set, so whichever kind was
    // focused last is shown.
    val spot = remember(focusedCw, focusedItem ?: heroItem, availVersion) {
        focusedCw?.let { spotOf(it, cwFaceOf(it)) } ?: (focusedItem ?: heroItem)?.let { spotOf(it) }
    }
    // Holds the logo URL that last failed to load. Only that URL falls back to the text title, so
    // the next spot with another logo tries its image again.
    var failedLogo by remember { mutableStateOf<String?>(null) }
    // The list index and key of the card opened last, focused again on the way back.
    var restore by rememberSaveable { mutableStateOf<Pair<Int, String>?>(null) }
    // A hero request focuses the play button once; back from a page the home focuses as usual.
    var heroShown by rememberSaveable { mutableStateOf(false) }
    val heroPlay = remember { FocusRequester() }
    val rowSpec = LocalBringIntoViewSpec.current
    // The height in pixels of a row title plus the 8dp gap under it, which RowTopScrollSpec keeps
    // visible above a focused row.
    val titlePx = with(LocalDensity.current) { (Hk.RowTitleH + 8.dp).toPx() }
    // One map of requesters by role, such as restore, cw:first, catalog:first and tabs:selected. A
    // card, the focus effect and the key handlers therefore attach to and request the same
    // instance for a key.
    val requesters = remember { HashMap<String, FocusRequester>() }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val selectedTab = when (section) {
        KinoHubSection.ALL -> KinoHubTab.HOME
        KinoHubSection.MOVIES -> KinoHubTab.MOVIES
        KinoHubSection.SERIES -> KinoHubTab.SERIES
    }

    // Availability of the movies on the shelves (series have no whole-title answer from Torrentio).
    LaunchedEffect(shelves) {
        // Only movie ids are asked, at most the first 60 across all shelves in shelf order, each
        // time shelves change. A failure is swallowed, and the home shows without availability.
        val ids = shelves.flatMap { s -> s.items.filter { it.apiType == "movie" }.map { it.id } }
        if (ids.isNotEmpty()) runCatching { KinoHubAvailability.ensure(context, ids.take(60)) }
    }
    // Keyed on whether shelves and the continue row have content, not on the lists themselves. It
    // runs on first composition and when either turns empty or filled, and not for each new page
    // of items.
    LaunchedEffect(shelves.isNotEmpty(), continueWatching.isNotEmpty()) {
        val back = restore
        when {
            // Back from an opened card, the list scrolls to the saved index. Focus then goes to
            // the requester tagged restore, which only the card matching the saved index and key
            // carries.
            back != null -> scrollToItemAndRestoreFocus(listState, back.first, requesters.requester("restore"))
            // heroShown survives the trip to another page, so the play button takes focus only on
            // the first arrival. It also waits for shelves, since the hero comes from the first
            // shelf.
            heroRequested && !heroShown && shelves.isNotEmpty() -> { heroShown = true; requestHeroPlayFocus(heroPlay) }
            // Without a restore target or a hero request, the continue row takes focus before the
            // catalog.
            continueWatching.isNotEmpty() -> continueMenuFocusLoop(requesters.requester("cw:first"))
            shelves.isNotEmpty() -> requestCatalogFocus(requesters)
        }
    }

    // Up from the hero's play button goes to the bar's selected tab.
    val upToTabs = UpToTabsKeyHandler {
        // The key handler is not a coroutine, so the scroll and the tab focus run in the home's
        // scope.
        scope.launch { scrollToTopAndFocusTabs(listState, requesters) }
    }
    Box(Modifier.fillMaxSize().background(Hk.Bg)) {
        // The spotlight backdrop is requested as a TMDB backdrop cropped to 960 × 540 dp and drawn
        // at 55% opacity behind the whole screen.
        KinoHubBackdropSwitch(
            request = khCropRequest(spot?.backdrop, KhTmdbKind.BACKDROP, 960.dp, 540.dp),
            alpha = { 0.55f },
        )
        Column(Modifier.fillMaxSize()) {
            KinoHubTopBar(
                selected = selectedTab,
                overImage = true,
                live = true,
                focusRequest = focusRequest,
                onFocusInside = onBarFocus,
                onSelect = { tab ->
                    when (tab) {
                        // Writing the shared section recomputes section above, and with it
                        // shelves, the hero and the keys of the availability effect.
                        KinoHubTab.HOME -> KinoHubSections.current.value = KinoHubSection.ALL
                        KinoHubTab.MOVIES -> KinoHubSections.current.value = KinoHubSection.MOVIES
                        KinoHubTab.SERIES -> KinoHubSections.current.value = KinoHubSection.SERIES
                        else -> onNavigate(tab)
                    }
                    // A section starts at its top.
                    if (tab == KinoHubTab.HOME || tab == KinoHubTab.MOVIES || tab == KinoHubTab.SERIES) scope.launch { scrollListToTop(listState) }
                },
                modifier = Modifier.padding(top = 18.dp),
                requester = requesters.requester("tabs:selected"),
            )
            // The hero area has the fixed height Hk.TopH, so a title, logo or description of
            // another length does not move the shelves below.
            Column(Modifier.padding(start = Hk.Start, top = 24.dp).height(Hk.TopH), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                spot?.let { s ->
                    val logo = s.logo
                    if (logo != null && logo != failedLogo) {
                        // The logo gets areaDp2 = 460 × 55 = 25,300, bounded by 460 × 110 dp. On a
                        // load error its URL goes into failedLogo and the text title takes its
                        // place.
                        KinoHubTitleLogo(logo, s.title, areaDp2 = 460f * 55f, maxWidth = 460.dp, maxHeight = 110.dp, onError = { failedLogo = logo })
                    } else {
                        KinoHubHeroTitle(title = s.title, base = TextStyle(fontSize = 40.sp), color = Color.White, maxHeight = 110.dp)
                    }
                    // contentKey is the spot key, so the fade runs only when the title changes. A
                    // new Spot for the same title, such as after an availability update, swaps in
                    // without animation.
                    AnimatedContent(
                        targetState = s,
                        transitionSpec = { fadeIn() togetherWith fadeOut() },
                        contentKey = { it.key },
                        label = "watchInfo",
                        content = ComposableSingletonsKinoHubHome.watchInfo,
                    )
                    // The click reads focusedCw and focusedItem at that moment, matching the
                    // choice the spot was built from. A continue card opens through
                    // onOpenContinue, a movie plays and a series opens its page.
                    Surface(
                        onClick = {
                            val cw = focusedCw
                            val item = focusedItem ?: heroItem
                            if (cw != null) onOpenContinue(cw) else if (item != null) { if (s.isMovie) onPlayItem(item) else onOpenItem(item) }
                        },
                        modifier = Modifier.focusRequester(heroPlay).onKeyEvent(upToTabs),
                        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(8.dp)),
                        colors = ClickableSurfaceDefaults.colors(containerColor = Hk.CardPlate, focusedContainerColor = Color.White, focusedContentColor = Hk.Bg),
                    ) {
                        Text("▶  " + KinoHubStreamLabels.pick("Смотреть", "Дивитися", "Watch"), modifier = Modifier.padding(horizontal = 18.dp, vertical = 8.dp), fontSize = 15.sp)
                    }
                }
            }
            // Shown until the first non-empty shelf arrives. The hero area stays empty meanwhile
            // unless a continue-watching card has focus.
            if (shelves.isEmpty()) {
                Text(
                    KinoHubStreamLabels.pick("Загружаем подборки…", "Завантажуємо добірки…", "Loading shelves…"),
                    modifier = Modifier.padding(start = Hk.Start), color = Hk.Text2,
                )
            }
            // Up from the top row goes to the hero's play button, the list back at its start.
            val upToHero = UpToTabsKeyHandler {
                // The scroll is launched and not awaited, so focus moves to the play button while
                // the list is still animating to its start.
                scope.launch { animateListToStart(listState) }
                focusPlayButton(heroPlay)
            }
            // Either 0 or 1. The LazyColumn index of shelf n is n + cwRows, and restore stores and
            // compares that index.
            val cwRows = if (continueWatching.isEmpty()) 0 else 1
            // A focused row scrolls up to just under the top, its title still shown; cards in a row scroll as before.
            CompositionLocalProvider(LocalBringIntoViewSpec provides RowTopScrollSpec(titlePx)) {
            // Inside this provider a focused row scrolls to just under the top; each row below
            // restores rowSpec for its own cards.
            LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(18.dp)) {
                if (cwRows == 1) item(key = "continue") {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(KinoHubStreamLabels.pick("Продолжить просмотр", "Продовжити перегляд", "Continue watching"), modifier = Modifier.padding(start = Hk.Start).height(Hk.RowTitleH), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                        // rowSpec is the spec in effect around KinoHubHome, captured before the
                        // column's override. Putting it back keeps the cards' horizontal scrolling
                        // as outside the home.
                        CompositionLocalProvider(LocalBringIntoViewSpec provides rowSpec) {
                        LazyRow(
                            modifier = Modifier.onKeyEvent(upToHero),
                            contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = Hk.Start),
                            horizontalArrangement = Arrangement.spacedBy(14.dp),
                        ) {
                            // Keys come from continueWatchingItemKey, so a card keeps its state
                            // and focus when the list reorders.
                            items(continueWatching.size, key = ItemKeyFunction({ _, x -> (x as ContinueWatchingItem).continueWatchingItemKey() }, continueWatching), contentType = ItemContentTypeFunction(continueWatching)) { i ->
                                val item = continueWatching[i]
                                CwCard(
                                    face = remember(item) { cwFaceOf(item) },
                                    logo = item.logoUrl,
                                    requester = if (i == 0) requesters.requester("cw:first") else null,
                                    onFocus = { focusedCw = item },
                                    onClick = { restore = null; onOpenContinue(item) },
                                )
                            }
                        }
                        }
                    }
                }
                items(shelves.size, key = ItemKeyFunction({ _, x -> (x as HomeShelf).key }, shelves), contentType = ItemContentTypeFunction(shelves)) { shelfIndex ->
                    val shelf = shelves[shelfIndex]
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(shelf.title, modifier = Modifier.padding(start = Hk.Start).height(Hk.RowTitleH), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                        CompositionLocalProvider(LocalBringIntoViewSpec provides rowSpec) {
                        LazyRow(
                            modifier = if (shelfIndex == 0 && cwRows == 0) Modifier.onKeyEvent(upToHero) else Modifier,
                            contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = Hk.Start),
                            horizontalArrangement = Arrangement.spacedBy(14.dp),
                        ) {
                            // Keys are apiType:id, the same string as itemKey and the spot key.
                            // LazyRow needs them unique within a shelf.
                            items(shelf.items.size, key = ItemKeyFunction({ _, x -> (x as MetaPreview).let { m -> m.apiType + ":" + m.id } }, shelf.items), contentType = ItemContentTypeFunction(shelf.items)) { i ->
                                val item = shelf.items[i]
                                val itemKey = item.apiType + ":" + item.id
                                // The restore requester goes only to the card matching both the
                                // saved list index and key, so the same title on another shelf is
                                // not chosen. Otherwise the first card of the first shelf is the
                                // catalog's entry point.
                                val requester = when {
                                    restore == (shelfIndex + cwRows to itemKey) -> requesters.requester("restore")
                                    shelfIndex == 0 && i == 0 -> requesters.requester("catalog:first")
                                    else -> null
                                }
                                HomeCard(
                                    item = item,
                                    badge = if (shelf.newBadges) badgeOf(item) else null,
                                    requester = requester,
                                    onFocus = {
                                        focusedItem = item
                                        focusedCw = null
                                        val row = shelf.catalog
                                        if (row != null && row.hasMore && !row.isLoading && i >= shelf.items.size - 4) {
                                            // Paging starts when focus reaches one of the last
                                            // four cards. With 20 items, focusing index 16 or
                                            // later asks for more, unless the row reports no more
                                            // pages or is already loading.
                                            scope.launch { loadMoreRow(onLoadMore, row) }
                                        }
                                    },
                                    onClick = { restore = shelfIndex + cwRows to itemKey; onOpenItem(item) },
                                )
                            }
                        }
                        }
                    }
                }
            }
            }
        }
    }
}

/**
 * A continue-watching card: the image, the title (its logo in the row slot's box, where it has one) and sub line
 * over it, the played part under it.
 */
@Composable
private fun CwCard(face: CwFace, logo: String?, requester: FocusRequester?, onFocus: () -> Unit, onClick: () -> Unit) {
    // Reset for each logo URL, so a card reused with another logo tries loading it.
    var failedLogo by remember(logo) { mutableStateOf(false) }
    // With no request, no image is drawn and only the plate colour shows under the text.
    val request = khCropRequest(face.image, KhTmdbKind.BACKDROP, Hk.CardW, Hk.CardH)
    Surface(
        onClick = onClick,
        modifier = Modifier.size(Hk.CardW, Hk.CardH)
            .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
            .onFocusChanged { if (it.isFocused) onFocus() },
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(10.dp)),
        colors = ClickableSurfaceDefaults.colors(containerColor = Hk.CardPlate, focusedContainerColor = Hk.CardPlate),
    ) {
        Box(Modifier.fillMaxSize()) {
            if (request != null) AsyncImage(model = request, contentDescription = face.title, modifier = Modifier.fillMaxSize())
            // A translucent strip over the bottom of the image keeps the title and sub line
            // readable.
            Column(Modifier.align(Alignment.BottomStart).fillMaxWidth().background(Hk.Bg.copy(alpha = 0.6f)).padding(horizontal = 10.dp, vertical = 6.dp)) {
                if (logo != null && !failedLogo) {
                    KinoHubTitleLogo(logo, face.title, KhLogoSpec.ROW_AREA, KhLogoSpec.ROW_MAX_W.dp, KhLogoSpec.ROW_MAX_H.dp, onError = { failedLogo = true })
                } else Text(face.title, color = Color.White, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (face.sub.isNotBlank()) Text(face.sub, color = Hk.Text2, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // progress is null when nothing was played, since cwFaceOf drops 0. Otherwise the gold
            // bar fills that fraction of the card width, over the track.
            face.progress?.let {
                Box(Modifier.align(Alignment.BottomStart).fillMaxWidth().height(3.dp).background(Hk.Track)) {
                    Box(Modifier.fillMaxWidth(it).height(3.dp).background(Hk.Gold))
                }
            }
        }
    }
}

/**
 * A catalog card: the image or, without one, the title as text; the badge at top left; and at top
 * right the quality of the version toWatch picks from the availability cache.
 */
@Composable
private fun HomeCard(item: MetaPreview, badge: Badge?, requester: FocusRequester?, onFocus: () -> Unit, onClick: () -> Unit) {
    // Without a background the poster is cropped into the same backdrop-shaped card.
    val request = khCropRequest(item.background ?: item.poster, KhTmdbKind.BACKDROP, Hk.CardW, Hk.CardH)
    Surface(
        onClick = onClick,
        modifier = Modifier.size(Hk.CardW, Hk.CardH)
            .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
            .onFocusChanged { if (it.isFocused) onFocus() },
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(10.dp)),
        colors = ClickableSurfaceDefaults.colors(containerColor = Hk.CardPlate, focusedContainerColor = Hk.CardPlate),
    ) {
        Box(Modifier.fillMaxSize()) {
            if (request != null) AsyncImage(model = request, contentDescription = item.name, modifier = Modifier.fillMaxSize())
            else Text(item.name, modifier = Modifier.padding(10.dp).fillMaxWidth(), color = Color.White, fontSize = 14.sp, maxLines = 3)
            badge?.let { Box(Modifier.align(Alignment.TopStart).padding(8.dp)) { BadgePill(it, small = true) } }
            // The best version with native audio, once the availability cache knows the title.
            val availVersion by KinoHubAvailability.version.collectAsState()
            // Remembered per item id and cache version, so the cache is read again only when the
            // version counter moves.
            remember(item.id, availVersion) { KinoHubAvailability.cached(item.id) }?.toWatch()?.quality?.let {
                Box(Modifier.align(Alignment.TopEnd).padding(8.dp)) { KhQualityMark(it) }
            }
        }
    }
}
