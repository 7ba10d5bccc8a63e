/*
 * Lists the stream versions of one title from every installed add-on and lets the viewer pick one.
 * Streams are collected for at most 30 s, and each is parsed into a version item, with unreadable
 * ones dropped. KinoHubVersionBoard.build turns the specs into tier tabs, a language choice and
 * top picks, and KinoHubVersionCatalog then filters and sorts that order. The result drives the
 * rows, and the first row takes focus. "Details" swaps the board for VersionPassport, whose tabs
 * show facts from passportFacts or the glossary; its Back returns to the board with the same
 * choices. Retry bumps attempt, which reruns the load.
 */
package com.sysalin.tv.kinohub

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.domain.model.Stream
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.withTimeoutOrNull

/** Parses a stream into a version; a stream the release parser cannot read is left out. */
internal fun kinoHubVersionOf(stream: Stream, durationMinutes: Int?): KinoHubVersionItem? = runCatching {
    // Any exception from parsing or spec building turns this stream into null, and mapNotNull then
    // drops it.
    val info = KinoHubStreamInfo.parse(
        name = stream.name,
        title = stream.title,
        description = stream.description,
        filename = stream.behaviorHints?.filename,
        videoSize = stream.behaviorHints?.videoSize,
    )
    // The spec gets the title's running time, which may be null.
    KinoHubVersionItem(stream, info, KinoHubVersionSpec.of(info, durationMinutes))
}.getOrNull()

/** Board order of the versions: the picks first, then the rest, best to watch first. */
internal fun kinoHubBoardOrder(view: KinoHubVersionBoard.View): List<Int> =
    (view.picks.map { it.index } + view.rest).distinct()

/**
 * Version screen: every stream version of a title from the installed add-ons, grouped by
 * resolution tier with the optimal and best-picture picks on top. Select plays the version,
 * "Details" opens its passport with the glossary of the terms it uses.
 */
@Composable
fun KinoHubVersionScreen(
    type: String,
    videoId: String,
    onPlay: (Stream) -> Unit,
    onBack: () -> Unit,
    durationMinutes: Int? = null,
    watchedKey: String = "",
) {
    val context = LocalContext.current
    // Keyed on the title, so opening another title starts again at null (searching) and clears the
    // failure flag.
    var items by remember(type, videoId) { mutableStateOf<List<KinoHubVersionItem>?>(null) }
    var failed by remember(type, videoId) { mutableStateOf(false) }
    // Not keyed on the title. Only its changes matter: each bump restarts the load effect.
    var attempt by remember { mutableIntStateOf(0) }
    // A change of title or attempt cancels the running collection and starts a new one.
    LaunchedEffect(type, videoId, attempt) {
        // Cleared first, so a retry shows "searching" again rather than the old failure.
        failed = false
        // Reads the TV's profile once, so the specs and the board weigh versions against this TV.
        KinoHubDeviceProfile.get(context)
        // The repository comes from the Hilt entry point, because this composable has no injected
        // fields.
        val repo = EntryPointAccessors.fromApplication(
            context.applicationContext, KinoHubStreamsEntryPoint::class.java,
        ).streamRepository()
        // After 30 000 ms the collection is cancelled, and whatever items were gathered so far
        // stay on screen.
        withTimeoutOrNull(30_000L) {
            // Each Success replaces items with the versions parsed from that emission's add-on
            // responses; it does not add to the earlier list.
            repo.getStreamsFromAllAddons(type = type, videoId = videoId).collect { result ->
                when (result) {
                    is NetworkResult.Success -> items = result.data.flatMap { it.streams }
                        .mapNotNull { kinoHubVersionOf(it, durationMinutes) }
                    is NetworkResult.Error -> if (items == null) failed = true
                    // Loading emissions change nothing; the screen keeps showing its current
                    // state.
                    NetworkResult.Loading -> Unit
                }
            }
        }
        // A timeout or a finished flow without any Success counts as failure. A Success with no
        // usable streams instead gives an empty list and the no-versions screen.
        if (items == null) failed = true
    }
    // Null leaves the tier choice to KinoHubVersionBoard.build; the tier it settles on comes back
    // as view.tier.
    var tier by remember { mutableStateOf<KinoHubVersionBoard.Tier?>(null) }
    var language by remember { mutableStateOf<String?>(null) }
    var filters by remember { mutableStateOf(KinoHubVersionCatalog.Filters()) }
    var sort by remember { mutableStateOf(KinoHubVersionCatalog.Sort.BEST) }
    // While this holds an item, the passport replaces the whole board.
    val details = remember { mutableStateOf<KinoHubVersionItem?>(null) }
    // Focus requesters by stream key, shared between the rows and the first-focus effect below.
    // Entries are kept across list changes.
    val requesters = remember { HashMap<String, FocusRequester>() }

    Box(Modifier.fillMaxSize().background(Hk.Bg).padding(horizontal = 48.dp, vertical = 32.dp)) {
        val list = items
        val shown = details.value
        // Branch order matters: the passport wins over everything, and the failure view shows only
        // while there is still no list.
        when {
            shown != null -> VersionPassport(shown, onPlay = { onPlay(shown.stream) }, onBack = { details.value = null })
            list == null && failed -> Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(KinoHubStreamLabels.noVersionsTitle(), color = KhDesign.Text2, fontSize = 18.sp)
                Button(onClick = { attempt++ }, content = ComposableSingletonsKinoHubVersionScreen.retryLabel)
                Button(onClick = onBack, content = ComposableSingletonsKinoHubVersionScreen.backLabel)
            }
            list == null -> Text(KhLabels.searching(), color = KhDesign.Text2, fontSize = 18.sp)
            // Reached only after a Success that yielded no usable version.
            list.isEmpty() -> KinoHubNoVersions(onOpenSources = onBack)
            else -> {
                // The board is rebuilt only when the list, tier or language changes. Filters and
                // sort work on its order afterwards, without rebuilding it.
                val view = remember(list, tier, language) {
                    KinoHubVersionBoard.build(list.map { it.spec }, KinoHubStreamLabels.uiLanguage(), tier, language)
                }
                val specs = remember(list) { KinoHubVersionCatalog.canonStudios(list.map { it.spec }) }
                // Picks come first, then the rest; distinct drops a later copy of an index that
                // appears in both.
                val board = kinoHubBoardOrder(view)
                // The indices into list that stay after the filters, in the chosen sort.
                val order = KinoHubVersionCatalog.apply(specs, board, filters, sort)
                // Stream key of the first shown version. When filters or sort change it, the
                // effect below moves focus to the new first row.
                val first = order.firstOrNull()?.let { list[it].stream.kinoHubStreamKey() }
                Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    Text(KhLabels.chooseVersion(), color = KhDesign.Text2, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(view.tabs.size) { i ->
                            val tab = view.tabs[i]
                            // Label is the tier title and its version count, for example "4K · 3".
                            // Choosing a tab pins that tier.
                            VersionChip("${KinoHubVersionBoard.tierTitle(tab.tier)} · ${tab.count}", tab.tier == view.tier) { tier = tab.tier }
                        }
                        // The language chip appears only when there is more than one language.
                        // Each press moves to KinoHubVersionBoard.nextLanguage, and "…" shows
                        // while the board has no language.
                        if (view.languages.size > 1) item {
                            VersionChip(view.language?.let { KinoHubStreamLabels.language(it) } ?: "…", false) {
                                language = KinoHubVersionBoard.nextLanguage(view)
                            }
                        }
                    }
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        item {
                            VersionChip("${KhLabels.sortTitle()}: ${KhLabels.sort(sort)}", sort != KinoHubVersionCatalog.Sort.BEST) {
                                // Steps to the next sort and wraps around. With three sorts,
                                // ordinal 2 goes back to 0.
                                sort = KinoHubVersionCatalog.Sort.values().let { it[(sort.ordinal + 1) % it.size] }
                            }
                        }
                        KinoHubVersionCatalog.Facet.values().forEach { facet ->
                            val options = KinoHubVersionCatalog.options(specs, board, filters, facet)
                            // The leading null stands for "all", so the cycle passes through no
                            // filter.
                            val values = listOf<String?>(null) + options.map { it.value }
                            // The chip shows when at least two real options exist or a value is
                            // set, so a chosen filter can still be cleared after its options
                            // shrink.
                            if (values.size > 2 || filters[facet] != null) item {
                                val value = filters[facet]
                                val label = value?.let { v -> KhLabels.facetValue(facet, options.firstOrNull { it.value == v }?.label ?: v) }
                                VersionChip("${KhLabels.facet(facet)}: ${label ?: KhLabels.facetAll(facet)}", value != null) {
                                    // Moves to the next value. Example: values [null, "A", "B"]
                                    // with "B" set gives index (2+1) % 3 = 0, which is null. A set
                                    // value no longer among the options gives indexOf -1, also
                                    // landing on null.
                                    filters = filters.with(facet, values[(values.indexOf(value) + 1) % values.size])
                                }
                            }
                        }
                        // The reset chip appears only while some filter is active, and it clears
                        // all facets at once.
                        if (filters.active) item { VersionChip(KhLabels.reset(), false) { filters = KinoHubVersionCatalog.Filters() } }
                    }
                    val content = VersionItemContent(order, list, watchedKey, { onPlay(it.stream) }, requesters, details)
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The item key is the stream key, "#", and the position passed in, so two
                        // versions with the same stream key still get distinct keys.
                        items(
                            order.size,
                            key = VersionKeyLookup({ list[it as Int].stream.kinoHubStreamKey() + "#" + it }, order),
                            contentType = VersionContentTypeLookup(VersionItemNullKey, order),
                        ) { index -> content(this, index) }
                    }
                }
                // runCatching covers the case where the row's requester is not attached yet, in
                // which case requestFocus throws and focus is simply left where it is.
                LaunchedEffect(first) {
                    first?.let { key -> runCatching { requesters.requester(key).requestFocus() } }
                }
            }
        }
    }
}

/**
 * Unlike the live TV chip, an unselected chip here has the Tint fill rather than a transparent
 * one.
 */
@Composable
private fun VersionChip(text: String, selected: Boolean, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(50)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) KhDesign.TintHi else KhDesign.Tint,
            contentColor = KhDesign.Text2,
            focusedContainerColor = androidx.compose.ui.graphics.Color.White,
            focusedContentColor = androidx.compose.ui.graphics.Color.Black,
        ),
    ) {
        Text(text, modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** One version on the board: the stream row, with "watch" on select and a details button. */
@Composable
fun VersionRow(
    item: KinoHubVersionItem,
    displayed: Boolean,
    focusRequester: FocusRequester,
    onPlay: () -> Unit,
    onShowDetails: () -> Unit,
) {
    // Uses hasFocus, so focus on any child of the surface also counts for the stream row's focused
    // look.
    var focused by remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Surface(
            onClick = onPlay,
            modifier = Modifier.weight(1f).focusRequester(focusRequester).onFocusChanged { focused = it.hasFocus },
            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(12.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = if (displayed) KhDesign.GlassFocus else KhDesign.GlassRow,
                focusedContainerColor = KhDesign.GlassFocus,
            ),
        ) {
            Column {
                // The row of the version already watched gets this label and the focus fill even
                // without focus.
                if (displayed) Text(
                    KhLabels.watchedThis(),
                    modifier = Modifier.padding(start = 16.dp, top = 8.dp),
                    color = KhDesign.Gold,
                    fontSize = 12.sp,
                )
                KinoHubStreamRow(stream = item.stream, focused = focused)
            }
        }
        // The origin mark appears only when the spec knows the origin.
        item.spec.origin.value?.let { OriginMark(it, small = true) }
        Button(onClick = onShowDetails, content = ComposableSingletonsKinoHubVersionScreen.detailsLabel)
    }
}

/** A glossary entry: the term in bold and its explanation; HDR terms the TV can show are marked. */
@Composable
fun GuideTerm(term: KinoHubGlossary.Term, hdr: Set<String>) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(term.title, color = androidx.compose.ui.graphics.Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            // The mark needs an exact match between the term title and an entry of the TV's HDR
            // set.
            if (term.title in hdr) Text(KhLabels.tvCan(), color = KhDesign.Text3, fontSize = 12.sp)
        }
        Text(term.text, color = KhDesign.Text2, fontSize = 14.sp, lineHeight = 19.sp)
    }
}

/** Version passport: its marks, the play and back buttons, its facts by tab and the glossary of its terms. */
@Composable
private fun VersionPassport(item: KinoHubVersionItem, onPlay: () -> Unit, onBack: () -> Unit) {
    // Both glossary lists are worked out once per version item.
    val relevant = remember(item) { KinoHubGlossary.relevant(item.spec, item.info) }
    val rest = remember(item) { KinoHubGlossary.rest(item.spec, item.info) }
    val context = LocalContext.current
    // The device profile's HDR set is read once for this passport and is not keyed on the item.
    val hdr = remember { KinoHubDeviceProfile.get(context).hdr }
    val play = remember { FocusRequester() }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(KhLabels.aboutVersion(), color = KhDesign.Text2, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
            item.spec.origin.value?.let { OriginMark(it, small = false) }
        }
        KinoHubStreamRow(stream = item.stream, focused = true)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Button(onClick = onPlay, modifier = Modifier.focusRequester(play), content = ComposableSingletonsKinoHubVersionScreen.watchThisLabel)
            Button(onClick = onBack, content = ComposableSingletonsKinoHubVersionScreen.backLabel)
        }
        // Reset to the video tab whenever another version's passport opens.
        var tab by remember(item) { mutableStateOf(PassportTab.VIDEO) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            PassportTab.entries.forEach { t -> VersionChip(KhLabels.tab(t.name), t == tab) { tab = t } }
        }
        val termContent = guideListTermContent(relevant, hdr)
        val restContent = otherTermsContent(rest, hdr)
        // The glossary tab shows the two lazy term lists, and every other tab shows label and
        // value rows.
        if (tab != PassportTab.GUIDE) Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            passportFacts(item, tab).forEach { (label, value) ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(label, modifier = Modifier.width(220.dp), color = KhDesign.Text3, fontSize = 14.sp)
                    Text(value, color = androidx.compose.ui.graphics.Color.White, fontSize = 15.sp)
                }
            }
        } else LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each header shows only when its list has terms.
            if (relevant.isNotEmpty()) item(content = ComposableSingletonsKinoHubVersionScreen.inThisVersionHeader)
            // The "r:" and "o:" prefixes keep a term found in both lists from producing duplicate
            // keys in one LazyColumn.
            items(
                relevant.size,
                key = GuideListKeyFunction({ "r:" + (it as KinoHubGlossary.Term).key }, relevant),
                contentType = GuideListContentTypeFunction(GuideListNoContentType, relevant),
            ) { termContent(it) }
            if (rest.isNotEmpty()) item(content = ComposableSingletonsKinoHubVersionScreen.otherTermsHeader)
            items(
                rest.size,
                key = OtherTermsKeyFunction({ "o:" + (it as KinoHubGlossary.Term).key }, rest),
                contentType = OtherTermsContentTypeFunction(OtherTermsNoContentType, rest),
            ) { restContent(it) }
        }
    }
    // Focus goes to the play button each time a passport opens; a requester not yet attached is
    // ignored.
    LaunchedEffect(item) { runCatching { play.requestFocus() } }
}

/** The passport's facts on one of its tabs (the glossary tab has its own lists), as label and value. */
internal fun passportFacts(item: KinoHubVersionItem, tab: PassportTab): List<Pair<String, String>> {
    val s = item.spec
    val unknown = KinoHubVersionLabels.unknown()
    return when (tab) {
        // Quality reads as the label and its proof, which depends on whether the stream has an
        // infoHash; missing resolution gives "unknown". A missing range reads as SDR, and the
        // codec row joins codec and bit depth, with "unknown" when both are missing.
        PassportTab.VIDEO -> listOf(
            KhLabels.quality() to (s.resolution.value?.let(KinoHubStreamLabels::quality)?.let {
                "$it · ${KinoHubVersionLabels.proof(s.resolution.proof, item.stream.infoHash != null)}"
            } ?: unknown),
            KhLabels.picture() to (s.range.value ?: KhLabels.sdrWords()),
            KhLabels.videoSource() to (s.origin.value?.let(KhLabels::originWords) ?: KhLabels.noOrigin()),
            KhLabels.codec() to (listOfNotNull(s.codec.value, s.bitDepth.value?.let(KhLabels::bits)).joinToString(" · ").ifEmpty { unknown }),
            KhLabels.upscale() to (KinoHubVersionLabels.upscale(s.upscale) ?: KhLabels.noUpscale()),
            KinoHubVersionLabels.grade() to KinoHubVersionLabels.gradeName(s.assessment),
        )
        // One row for each voice: a missing language shows as unknown, while a missing type,
        // studio or channels is just left out. With no voices there is one "no voice" row; the
        // sound format row is added after them when present.
        PassportTab.SOUND -> s.voices.map { v ->
            KhLabels.track() to listOfNotNull(
                v.language?.let(KinoHubStreamLabels::language) ?: KhLabels.languageUnknown(),
                v.type?.let(KinoHubStreamLabels::voice), v.studio, v.channels?.let(KinoHubVersionLabels::channels),
            ).joinToString(" · ")
        }.ifEmpty { listOf(KhLabels.track() to KhLabels.noVoice()) } + listOfNotNull(s.audioFormat?.let { KinoHubVersionLabels.sound() to it })
        // Empty language or subtitle lists get their "unknown" or "not stated" text instead of an
        // empty value.
        PassportTab.LANGUAGES -> listOf(
            KhLabels.languages() to (item.info.languages.joinToString(", ", transform = KinoHubStreamLabels::language).ifEmpty { KhLabels.languageUnknown() }),
            KhLabels.subtitlesLabel() to (item.info.subtitles.joinToString(", ", transform = KinoHubStreamLabels::language).ifEmpty { KhLabels.subtitlesNotStated() }),
        )
        // The release falls back from the parsed title to the stream name and then to unknown;
        // every other row is omitted when its value is null.
        PassportTab.FILE -> listOfNotNull(
            KhLabels.release() to (item.info.releaseTitle ?: item.stream.name ?: unknown),
            s.sizeBytes?.let { KinoHubVersionLabels.sizeScope(s.sizeScope) to KinoHubStreamLabels.size(it) },
            s.bitrateMbps?.let { KhLabels.bitrate() to KinoHubVersionLabels.mbps(it) },
            s.durationMinutes?.let { KhLabels.duration() to KinoHubVersionLabels.duration(it) },
            s.seeders?.let { KhLabels.seedingNow() to KinoHubStreamLabels.seeders(it) },
            s.source?.let { KhLabels.source() to it },
        )
        // Empty here, because the passport shows the glossary lists on this tab instead.
        PassportTab.GUIDE -> emptyList()
    }
}
