/*
 * Shows live TV: it loads the merged channel list, groups it into lanes by category and
 * favourites, and sorts the selected lane by probe status. Each row shows its programme on air,
 * and the focused row's guide panel shows now, next and replayable past programmes.
 * KinoHubLiveGuide keeps one EpgIndex per loaded guide map, and both the rows and the panel read
 * it. A guideTick counter goes up after each load and once a minute, which refreshes those
 * lookups. Playing a channel stores its key in livePlaying, so the next composition of this screen
 * scrolls to that row and focuses it once. The shown list is also handed to the player as its zap
 * list.
 */
package com.sysalin.tv.kinohub

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import coil3.compose.AsyncImage
import kotlinx.coroutines.delay
import tv.norvetix.livetv.CatchupUrlBuilder
import tv.norvetix.livetv.Channel
import tv.norvetix.livetv.Epg
import tv.norvetix.livetv.EpgIndex
import tv.norvetix.livetv.Programme

/** The guide as an [EpgIndex] keyed by channel key; rebuilt only when the loaded guide changes. */
internal object KinoHubLiveGuide {
    /**
     * The guide map the index was built from. It is compared by reference, so a new map with equal
     * contents still triggers a rebuild.
     */
    private var source: Map<String, List<Programme>>? = null
    /**
     * Never null. It stays empty until the first index() call sees a guide map other than the one
     * in source.
     */
    private var index = EpgIndex(Epg(emptyList(), emptyList()))

    /**
     * Source and index are checked and replaced together, so two calls cannot interleave a
     * half-finished rebuild.
     */
    @Synchronized
    fun index(): EpgIndex {
        val guide = KinoHubLiveEpg.guide
        if (guide !== source) {
            source = guide
            // Programmes carry the guide's own channel id; the screen asks by channel key.
            val aliases = guide.mapNotNull { (key, list) -> list.firstOrNull()?.let { key to it.channelId } }.toMap()
            // The Epg holds no channel list, only every programme of the guide flattened into one
            // list; lookups by channel key go through the aliases.
            index = EpgIndex(Epg(emptyList(), guide.values.flatten()), aliases)
        }
        return index
    }

    /** Past programmes of [channel] that can be replayed, newest first, with their replay URLs. */
    fun catchup(channel: Channel, key: String, nowSec: Long, hours: Int = 24): List<Pair<Programme, String>> =
        index().between(key, nowSec - hours * 3600L, nowSec)
            .filter { it.startUtc < nowSec }
            .mapNotNull { p -> CatchupUrlBuilder().build(channel, p.startUtc, p.durationSec, nowSec)?.let { p to it } }
            .reversed()
}

/** Key of the channel the player plays from live TV (a switch in the player moves it on); Back from the player focuses its row. */
@Volatile private var livePlaying: String? = null

/** Page order of the probe status: working channels first, unchecked next, failed last. */
internal fun liveStatusRank(s: LiveStatus): Int = when (s) {
    // sortedBy is stable, so channels with equal rank keep the lane's own order.
    LiveStatus.WORKS -> 0
    LiveStatus.UNCHECKED -> 1
    LiveStatus.DOWN -> 2
}

/**
 * Live TV screen (route KinoHubLive): the merged channel list by lane, the programme on air from
 * the guide, catch-up of past programmes, favourites, and the playlist / phone-setup dialogs.
 * [onPlay] gets the channel (or its catch-up copy) to play; its content id is KinoHubLive.contentId.
 */
@Composable
fun KinoHubLiveTvScreen(
    onPlay: (Channel) -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // This is true only for exactly "uk"; every other UI language gets the Russian texts below.
    val uk = KinoHubStreamLabels.uiLanguage() == "uk"
    // Null means the first load has not finished yet. A failed load gives an empty list instead,
    // so the loading text is shown only once.
    var channels by remember { mutableStateOf<List<KinoHubLive.LiveChannel>?>(null) }
    // The dialogs bump this. It keys the load effect, so each bump reloads both the channels and
    // the guide.
    var reload by remember { mutableIntStateOf(0) }
    // Held as State, so the lanes regroup whenever the favourites set is replaced.
    val favs = remember { mutableStateOf(KinoHubLive.favorites(context)) }
    // Used as a remember key by the rows and the panel. It goes up after each load and every 60 s,
    // and that is how the programme on air moves on.
    val guideTick = remember { mutableIntStateOf(0) }
    // The channel whose row has focus. It drives the guide panel, and null hides the panel.
    val focused = remember { mutableStateOf<KinoHubLive.LiveChannel?>(null) }
    var lane by remember { mutableStateOf(LiveCat.ALL) }
    var showPlaylists by remember { mutableStateOf(false) }
    // The phone dialog opens right away when KinoHubNav.consumePhoneSetup() returns true.
    var showPhone by remember { mutableStateOf(KinoHubNav.consumePhoneSetup()) }
    val first = remember { FocusRequester() }
    val playingRow = remember { FocusRequester() }
    val playlists = remember { FocusRequester() }
    val listState = rememberLazyListState()
    // The key is stored before onPlay, so the screen built after the player can find the row. The
    // same lambda also serves as the zap navigator and the catch-up buttons' callback.
    val play: (Channel) -> Unit = { livePlaying = KinoHubLive.keyOf(it); onPlay(it) }
    // Back from the player: the channel it played, focused once the list is back.
    val back = remember { livePlaying.also { livePlaying = null } }
    // Set after the first focus placement. Later lane changes or reloads then focus the first row
    // instead of jumping back to the played channel.
    var landed by remember { mutableStateOf(false) }

    LaunchedEffect(reload) {
        // Any load failure becomes an empty list, so the screen leaves the loading state and shows
        // "no channels".
        val loaded = runCatching { KinoHubLive.load(context) }.getOrDefault(emptyList())
        channels = loaded
        // The guide for every loaded channel: user and playlist EPG sources, then the default one.
        runCatching {
            // Guide failures are swallowed here; the rows then simply show no programme on air.
            KinoHubLiveEpg.load(
                context,
                KinoHubLive.epgUrls(context) + KinoHubLive.playlistEpg,
                loaded.map { it.key }.toSet(),
                KinoHubStreamLabels.uiLanguage(),
            )
        }
        // Bumped even when the guide load failed, so the rows and panel redo their lookups against
        // whatever guide is now held.
        guideTick.intValue++
    }
    // The programme on air moves on: recompose the rows once a minute.
    LaunchedEffect(Unit) {
        // The loop runs while the screen is in composition and is cancelled when it leaves.
        while (true) {
            delay(60_000L)
            guideTick.intValue++
        }
    }

    val all = channels
    // Recomputed only when the channel list or the favourites set changes.
    val byLane = remember(all, favs.value) {
        all.orEmpty().groupByLanes(favs.value) { KinoHubLive.categoriesOf(it) }
    }
    // Only lanes in KinoHubLiveShelf.ORDER that have at least one channel get a chip.
    val lanes = KinoHubLiveShelf.ORDER.filter { !byLane[it].isNullOrEmpty() }
    // A lane with no entry, for example after its last channel is gone, falls back to ALL. Status
    // is not a key here, so a changed probe status re-sorts only when the lane, the lanes or the
    // list change.
    val shown = remember(byLane, lane, all) {
        (byLane[lane] ?: byLane[LiveCat.ALL].orEmpty())
            .sortedBy { liveStatusRank(KinoHubLive.statusOf(context, it)) }
    }
    // Zapping in the player walks the list on screen; the player's channel switch plays through here.
    LaunchedEffect(shown) {
        // Set again whenever the shown list changes, so zapping in the player follows the current
        // lane in its on-screen order.
        KinoHubLive.zapList = shown
        KinoHubLive.zapNavigator = play
    }

    Row(Modifier.fillMaxSize().background(Hk.Bg).padding(start = 48.dp, end = 32.dp, top = 28.dp)) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(lanes.size) { i ->
                    val cat = lanes[i]
                    LiveChip(laneTitle(cat, uk), cat == lane) { lane = cat }
                }
                // This chip's requester is where focus goes when the lane shows no channels.
                item { LiveChip(if (uk) "Плейлисти" else "Плейлисты", false, Modifier.focusRequester(playlists)) { showPlaylists = true } }
                item { LiveChip(if (uk) "З телефона" else "С телефона", false) { showPhone = true } }
            }
            when {
                // Reached only before the first load of this screen finishes.
                all == null -> Text(if (uk) "Завантажуємо канали…" else "Загружаем каналы…", color = KhDesign.Text2)
                shown.isEmpty() -> {
                    Text(if (uk) "Каналів немає" else "Каналов нет", color = KhDesign.Text2)
                    // No row is left to focus or to show in the guide: focus goes to the playlists.
                    LaunchedEffect(Unit) { focused.value = null; requestFocusWithRetry(playlists) }
                }
                else -> {
                    val row = KinoHubLiveTvScreenItem(shown, first, play, context, favs, guideTick, focused)
                    LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Items are keyed by channel key, so rows keep their state when the status
                        // sort moves them.
                        items(shown.size, key = { shown[it].key }) { index ->
                            if (shown[index].key == back) Box(Modifier.focusRequester(playingRow)) { row.Item(this@items, index) }
                            else row.Item(this, index)
                        }
                    }
                    // Runs on first show, on each lane change and after each reload.
                    LaunchedEffect(lane, all) {
                        // Back from the player lands on the channel it played, else the first row takes focus.
                        val i = if (landed) -1 else shown.indexOfFirst { it.key == back }
                        // Example: back from the player with back = "k7" at index 12, the list
                        // scrolls to 12 and focuses that row. Any later lane switch gives i = -1,
                        // so the first row takes focus.
                        landed = true
                        if (i >= 0) scrollToItemAndRestoreFocus(listState, i, playingRow) else requestFocusWithRetry(first)
                    }
                }
            }
        }
        Spacer(Modifier.width(24.dp))
        // The panel is there only while a row has focus; an empty lane clears it.
        focused.value?.let { ch ->
            LiveGuidePanel(ch, guideTick.intValue, uk, play, Modifier.width(360.dp))
        }
    }
    // Closing the playlists dialog always reloads, whether or not a playlist was added.
    if (showPlaylists) AddPlaylistDialog(onDismiss = { showPlaylists = false; reload++ })
    // Every change made in the phone dialog reloads, while closing it does not.
    if (showPhone) PhoneDialog(onChanged = { reload++ }, onDismiss = { showPhone = false })
}

/**
 * A channel goes into every lane its categories name, plus FAVORITES when its key is in favs.
 * Lanes appear in the order they are first met. The ALL lane exists only if categories returns it
 * for some channel. Example: categories {NEWS, ALL} on a favourite gives NEWS, ALL and FAVORITES.
 */
private fun List<KinoHubLive.LiveChannel>.groupByLanes(
    favs: Set<String>,
    categories: (KinoHubLive.LiveChannel) -> Set<LiveCat>,
): Map<LiveCat, List<KinoHubLive.LiveChannel>> {
    val out = LinkedHashMap<LiveCat, MutableList<KinoHubLive.LiveChannel>>()
    for (ch in this) {
        val cats = categories(ch) + if (ch.key in favs) setOf(LiveCat.FAVORITES) else emptySet()
        cats.forEach { out.getOrPut(it) { mutableListOf() }.add(ch) }
    }
    return out
}

private fun laneTitle(cat: LiveCat, uk: Boolean): String = when (cat) {
    LiveCat.FAVORITES -> if (uk) "Обране" else "Избранное"
    LiveCat.UKRAINE -> if (uk) "Україна" else "Украина"
    LiveCat.NEWS -> if (uk) "Новини" else "Новости"
    LiveCat.SPORT -> if (uk) "Спорт" else "Спорт"
    LiveCat.FUN -> if (uk) "Розваги" else "Развлечения"
    LiveCat.REGIONAL -> if (uk) "Регіональні" else "Региональные"
    LiveCat.ALL -> if (uk) "Усі" else "Все"
}

/**
 * Selected chips get the TintHi fill and others are transparent; a focused chip turns white with
 * black text.
 */
@Composable
private fun LiveChip(text: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(50)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) KhDesign.TintHi else Color.Transparent,
            contentColor = KhDesign.Text2,
            focusedContainerColor = Color.White,
            focusedContentColor = Color.Black,
        ),
    ) {
        Text(text, modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Formats epoch seconds as 24-hour local time in the device's zone, for example 0 seconds in a UTC
 * zone gives "00:00".
 */
private fun hhmm(sec: Long): String =
    java.time.Instant.ofEpochSecond(sec).atZone(java.time.ZoneId.systemDefault()).toLocalTime()
        .let { "%02d:%02d".format(it.hour, it.minute) }

/** One channel: logo, name, the programme on air, the quality badge and the probe status dot. */
@Composable
fun ChannelRow(
    channel: KinoHubLive.LiveChannel,
    isFavorite: Boolean,
    guideTick: Int,
    itemFocusRequester: FocusRequester?,
    onFocus: () -> Unit,
    onSelect: () -> Unit,
    onToggleFavorite: () -> Unit,
) {
    val context = LocalContext.current
    // Read on every composition, but the on-air lookup below is only redone when the key or the
    // tick changes, so it can lag the clock by up to a minute.
    val nowSec = System.currentTimeMillis() / 1000
    val onAir = remember(channel.key, guideTick) { KinoHubLiveGuide.index().nowPlaying(channel.key, nowSec) }
    // Re-read on each tick, so the status dot follows new probe results within a minute.
    val status = remember(channel, guideTick) { KinoHubLive.statusOf(context, channel) }
    val badge = KinoHubLiveShelf.qualityLabel(channel.best.measured)
    // Select plays the channel, and a long press toggles the favourite.
    Surface(
        onClick = onSelect,
        onLongClick = onToggleFavorite,
        modifier = Modifier.fillMaxWidth()
            .then(if (itemFocusRequester != null) Modifier.focusRequester(itemFocusRequester) else Modifier)
            .onFocusChanged { if (it.isFocused) onFocus() },
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(10.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = KhDesign.GlassRow,
            contentColor = Color.White,
            focusedContainerColor = KhDesign.GlassFocus,
            focusedContentColor = Color.White,
        ),
    ) {
        Row(
            Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Box(Modifier.size(width = 67.dp, height = 36.dp), contentAlignment = Alignment.Center) {
                // With no logo the fixed-size box stays empty, so names still line up.
                channel.logo?.let { AsyncImage(model = KinoHubLive.logoRequest(context, it, 67f, 36f), contentDescription = channel.name) }
            }
            Column(Modifier.weight(1f)) {
                Text(
                    (if (isFavorite) "★ " else "") + channel.name,
                    fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                onAir?.let {
                    Text("${hhmm(it.startUtc)}  ${it.title}", color = KhDesign.Text3, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            // A null or blank quality label shows no badge.
            badge?.takeIf { it.isNotBlank() }?.let { TextMark(it, true, KhDesign.Text2, KhDesign.Text3) }
            val dot = when (status) {
                LiveStatus.WORKS -> Color(0xFF3DDC84)
                LiveStatus.DOWN -> Color(0xFFE5484D)
                LiveStatus.UNCHECKED -> KhDesign.Text3
            }
            Box(Modifier.size(8.dp).background(dot, CircleShape))
        }
    }
}

/** Now / next of the focused channel and its past programmes that can be replayed. */
@Composable
private fun LiveGuidePanel(
    channel: KinoHubLive.LiveChannel,
    guideTick: Int,
    uk: Boolean,
    onPlay: (Channel) -> Unit,
    modifier: Modifier,
) {
    val nowSec = System.currentTimeMillis() / 1000
    // The index is taken once per tick. Since a bump follows each guide load, a new guide is
    // picked up on the next tick.
    val index = remember(guideTick) { KinoHubLiveGuide.index() }
    // Now and next use the current nowSec on each composition, unlike the remembered replay list.
    val now = index.nowPlaying(channel.key, nowSec)
    val next = index.next(channel.key, nowSec)
    // Recomputed per channel and tick; it holds the last 24 hours, newest first, and only
    // programmes that have a replay URL.
    val replays = remember(channel, guideTick) { KinoHubLiveGuide.catchup(channel.best.channel, channel.key, nowSec) }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(channel.name, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        Text(channel.best.ownerNote, color = KhDesign.Text3, fontSize = 12.sp)
        now?.let {
            Text((if (uk) "Зараз: " else "Сейчас: ") + it.title, color = KhDesign.Text2, fontSize = 15.sp)
            // A missing description shows nothing; a long one is cut at four lines.
            it.description?.let { d -> Text(d, color = KhDesign.Text3, fontSize = 13.sp, maxLines = 4, overflow = TextOverflow.Ellipsis) }
        }
        next?.let { Text("${hhmm(it.startUtc)}  ${it.title}", color = KhDesign.Text3, fontSize = 14.sp) }
        if (replays.isNotEmpty()) {
            Text(if (uk) "Архів" else "Архив", color = KhDesign.Gold, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                items(replays.size) { i ->
                    val (p, url) = replays[i]
                    // A catch-up copy of the channel with only its URL replaced plays through the
                    // same callback, which stores the channel key for the way back.
                    Button(onClick = { onPlay(channel.best.channel.copy(url = url)) }) {
                        Text("${hhmm(p.startUtc)}  ${p.title}", fontSize = 13.sp, maxLines = 1)
                    }
                }
            }
        }
    }
}
