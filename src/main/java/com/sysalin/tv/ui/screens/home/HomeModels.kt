package com.sysalin.tv.ui.screens.home

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.CollectionFolder
import com.sysalin.tv.domain.model.MDBListRating
import com.sysalin.tv.domain.model.MDBListSettings
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.ui.util.StableList
import com.sysalin.tv.ui.util.StableMap
import com.sysalin.tv.ui.util.asStable

/** The episode (or movie) Next Up offers after the one watched last. */
@Immutable
data class NextUpInfo(
    val contentId: String,
    val contentType: String,
    val name: String,
    val poster: String?,
    val thumbnail: String?,
    val backdrop: String?,
    val logo: String?,
    val videoId: String,
    val season: Int,
    val episode: Int,
    val episodeTitle: String?,
    val released: String?,
    val hasAired: Boolean,
    val overview: String? = null,
    /** When the episode before it was watched; orders Next Up among in-progress items. */
    val lastWatched: Long = 0L,
)

/** One card of the continue watching row. */
@Immutable
sealed class ContinueWatchingItem {
    /** Played through the shuffle picker rather than in order. */
    abstract val shufflePlayback: Boolean

    data class InProgress(
        val progress: WatchProgress,
        override val shufflePlayback: Boolean = false,
    ) : ContinueWatchingItem()

    data class NextUp(
        val info: NextUpInfo,
        override val shufflePlayback: Boolean = false,
    ) : ContinueWatchingItem()

    fun contentId(): String = when (this) {
        is InProgress -> progress.contentId
        is NextUp -> info.contentId
    }

    fun contentType(): String = when (this) {
        is InProgress -> progress.contentType
        is NextUp -> info.contentType
    }

    fun season(): Int? = when (this) {
        is InProgress -> progress.season
        is NextUp -> info.season
    }

    fun episode(): Int? = when (this) {
        is InProgress -> progress.episode
        is NextUp -> info.episode
    }

    /** Played fraction 0..1; a Next Up episode has not been started. */
    val progressFraction: Float
        get() = when (this) {
            is InProgress -> progress.progressPercentage
            is NextUp -> 0f
        }

    val headerTitle: String
        get() = when (this) {
            is InProgress -> progress.name
            is NextUp -> info.name
        }

    /** "S2 E3" for episodes, null for movies. */
    val headerSubtitle: String?
        get() {
            val s = season()
            val e = episode()
            return if (s != null && e != null) "S$s E$e" else null
        }

    /** "S2 E3 · Title" for episodes, null for movies. */
    val episodeDescription: String?
        get() {
            val title = when (this) {
                is InProgress -> progress.episodeTitle
                is NextUp -> info.episodeTitle
            }
            val header = headerSubtitle ?: return null
            return if (title.isNullOrBlank()) header else "$header · $title"
        }

    /** Time left, e.g. "42m left" or "1h 5m left"; null for Next Up or an unknown duration. */
    val remainingTimeText: String?
        get() {
            val progress = (this as? InProgress)?.progress ?: return null
            if (progress.duration <= 0L) return null
            val remainingMinutes = ((progress.duration - progress.position).coerceAtLeast(0L) / 60_000L).toInt()
            if (remainingMinutes <= 0) return null
            val h = remainingMinutes / 60
            val m = remainingMinutes % 60
            return if (h > 0) "${h}h ${m}m left" else "${m}m left"
        }

    /** The card image: the episode thumbnail for Next Up, then the backdrop, then the poster. */
    val imageUrl: String?
        get() = when (this) {
            is InProgress -> progress.backdrop ?: progress.poster
            is NextUp -> info.thumbnail ?: info.backdrop ?: info.poster
        }

    val logoUrl: String?
        get() = when (this) {
            is InProgress -> progress.logo
            is NextUp -> info.logo
        }
}

/** Lazy-list key: kind, content and (in progress) episode, e.g. "in_progress:tt1:2:3", "next_up:tt1". */
fun ContinueWatchingItem.continueWatchingItemKey(): Any = when (this) {
    is ContinueWatchingItem.InProgress ->
        "in_progress:${progress.contentId}:${progress.season ?: -1}:${progress.episode ?: -1}"
    // A show's one Next Up card: the next episode takes its place (and its focus) once one is marked.
    is ContinueWatchingItem.NextUp ->
        "next_up:${info.contentId}"
}

/** Whether the imdb rating shows on Home. */
enum class HomeImdbRatingsVisibility(val showRatings: Boolean) {
    SHOW(true),
    HIDE(false),
}

/** A home row in the classic layout. */
sealed class HomeRow {
    data class Catalog(val row: CatalogRow) : HomeRow()
    data class CollectionRow(val collection: HomeCollection) : HomeRow()
    /** A catalog whose first page has not been asked for yet. */
    data class PlaceholderCatalog(val row: CatalogRow) : HomeRow()
}

/** A collection as Home shows it: its folders in order. */
data class HomeCollection(
    val id: String,
    val title: String,
    val folders: List<CollectionFolder>,
    val focusGlowEnabled: Boolean = true,
)

/** The artwork the classic layout shows behind a focused collection folder. */
@Immutable
data class ClassicFocusArtwork(val title: String, val focusKey: String, val expanded: Boolean)

fun CollectionFolder.toClassicFocusArtwork(expanded: Boolean): ClassicFocusArtwork =
    ClassicFocusArtwork(title = title, focusKey = "folder_$id", expanded = expanded)

/** A cell of the grid layout. */
sealed class GridItem {
    data class Hero(val items: List<MetaPreview>) : GridItem()
    data class SectionDivider(val catalogName: String, val type: String) : GridItem()
    data class Content(val item: MetaPreview, val addonBaseUrl: String) : GridItem()
    data class SeeAll(val catalogId: String, val addonId: String, val type: String) : GridItem()
    data class CollectionHeader(val title: String) : GridItem()
    data class CollectionFolder(
        val folder: com.sysalin.tv.domain.model.CollectionFolder,
        val collectionTitle: String,
        val collectionId: String,
        val focusGlowEnabled: Boolean,
    ) : GridItem()
}

/** What the hero shows for the focused card. */
@Immutable
data class HeroPreview(
    val title: String,
    val logo: String?,
    val description: String?,
    val contentTypeText: String?,
    val isSeries: Boolean,
    val yearText: String?,
    val runtimeText: String?,
    val imdbRatingText: String? = null,
    val ageRating: String? = null,
    val status: String? = null,
    val country: String? = null,
    val language: String? = null,
    val genres: StableList<String> = StableList(emptyList()),
    val poster: String? = null,
    val backdrop: String? = null,
    val imageUrl: String? = null,
    val mdbListRatings: List<MDBListRating>? = null,
    val mdbListRatingOrder: List<String> = MDBListSettings.DEFAULT_RATING_ORDER,
    val frozenBackdropUrl: String? = null,
    val frozenLogoUrl: String? = null,
)

/** What a modern row card stands for. */
@Immutable
sealed class ModernPayload {
    data class Catalog(
        val focusKey: String,
        val itemId: String,
        val addonBaseUrl: String,
        val trailerTitle: String,
        val trailerReleaseInfo: String,
        val trailerApiType: String,
    ) : ModernPayload()

    data class CollectionFolder(
        val focusKey: String,
        val heroVideoUrl: String?,
        val collectionId: String = "",
        val folderId: String = "",
    ) : ModernPayload()

    data class ContinueWatching(val item: ContinueWatchingItem) : ModernPayload()
}

/** The focused card of a modern row, by its focus key. */
@Immutable
data class FocusedCatalogSelection(val focusKey: String, val payload: ModernPayload)

/** One card of a modern row. */
@Immutable
data class ModernCarouselItem(
    val key: String,
    val heroPreview: HeroPreview,
    val payload: ModernPayload,
    val metaPreview: MetaPreview? = null,
    val imageUrl: String? = null,
)

/** One row of the modern layout. */
@Immutable
data class HeroCarouselRow(
    val key: String,
    val title: String,
    val items: StableList<ModernCarouselItem>,
    val isLoading: Boolean = false,
    val addonId: String? = null,
    val apiType: String? = null,
    val catalogId: String? = null,
    val hasMore: Boolean = false,
)

/** What the hero scene draws: backdrop, title block and trailer. */
@Immutable
data class ModernHeroSceneState(
    val heroBackdrop: String? = null,
    val preview: HeroPreview? = null,
    val enrichmentActive: Boolean = false,
    val trailerActive: Boolean = false,
    val firstFrameRendered: Boolean = false,
    val trailerUrl: String? = null,
    val trailerAudioUrl: String? = null,
    val trailerRestartKey: String? = null,
    val trailerMuted: Boolean = true,
    val fullScreenBackdrop: Boolean = false,
)

/** Lookups over the modern rows, built once per rows list. */
@Immutable
class ModernHomeLookups(rows: List<HeroCarouselRow>) {
    val rowIndexByKey: StableMap<String, Int> = rows.withIndex().associate { it.value.key to it.index }.asStable()
    val rowByKey: StableMap<String, HeroCarouselRow> = rows.associateBy { it.key }.asStable()
    /** Global row index (catalog rows only, in order) to row key; -1 is continue watching. */
    val rowKeyByGlobalRowIndex: StableMap<Int, String> = rows
        .filter { it.key != CONTINUE_WATCHING_ROW_KEY }
        .withIndex()
        .associate { it.index to it.value.key }
        .asStable()
    val activeRowKeys: Set<String> = rows.mapTo(LinkedHashSet()) { it.key }
    val activeCatalogItemIds: StableCatalogIds = StableCatalogIds(
        rows.flatMap { row -> row.items.mapNotNull { (it.payload as? ModernPayload.Catalog)?.itemId } }.toSet()
    )
    val itemIdentitiesByRow: StableMap<String, StableList<String>> =
        rows.associate { row -> row.key to row.items.map { it.key }.asStable() }.asStable()
}

@Immutable
class StableCatalogIds(val set: Set<String>)

/** The rows of the modern layout with their lookups. */
@Immutable
class ModernHomePresentationState(
    val rows: StableList<HeroCarouselRow> = StableList(emptyList()),
) {
    val lookups: ModernHomeLookups = ModernHomeLookups(rows.list)
}

/** Anchor of a row's scroll: the key of its first visible item. */
typealias CatalogRowScrollAnchor = String?

/** Where focus was on Home when it was left, handed back on return. */
@Immutable
data class HomeScreenFocusState(
    val verticalScrollIndex: Int = 0,
    val verticalScrollOffset: Int = 0,
    val focusedRowKey: String? = null,
    val focusedRowIndex: Int = 0,
    val focusedItemIndex: Int = 0,
    val focusedItemKeyByRow: Map<String, String> = emptyMap(),
    val catalogRowScrollStates: Map<String, Int> = emptyMap(),
    val catalogRowScrollAnchors: Map<String, CatalogRowScrollAnchor> = emptyMap(),
    val hasSavedFocus: Boolean = false,
)

/** Classic layout's plain record of the focused row and item. */
class FocusSnapshot {
    var rowIndex: Int = 0
    var itemIndex: Int = 0
    var rowKey: String? = null
}

/** The backdrop the hero drew last, kept across hero scene instances. */
object HeroBackdropState {
    @Volatile
    var lastDisplayedUrl: String? = null

    /** Records the backdrop of a title being opened, so Home shows it on return; blank is ignored. */
    fun update(url: String?) {
        if (!url.isNullOrBlank()) lastDisplayedUrl = url
    }
}

/** Row item identities seen by the last relocation pass. */
class ItemIdentitySnapshot {
    var byRow: Map<String, StableList<String>> = emptyMap()
}

/** Focus inset of a modern row header from the top of the rows list. */
val MODERN_ROW_HEADER_FOCUS_INSET: Dp = 48.dp

const val CONTINUE_WATCHING_ROW_KEY = "continue_watching"
const val UPCOMING_ROW_KEY = "upcoming_section"

fun isSeriesType(type: String): Boolean = type.trim().lowercase() in setOf("series", "tv", "show", "anime")

/** The year shown for a title: the first four digits of releaseInfo, else of released. */
fun extractYearText(type: String, releaseInfo: String?, released: String?): String? {
    val year = Regex("\\d{4}")
    val fromInfo = releaseInfo?.let { info ->
        // A series running "2019–2022" or "2019-" keeps its range as written.
        if (isSeriesType(type) && Regex("^\\d{4}\\s*[–-]\\s*(\\d{4})?$").matches(info.trim())) info.trim()
        else year.find(info)?.value
    }
    return fromInfo ?: released?.let { year.find(it)?.value }
}

fun firstNonBlank(vararg values: String?): String? = values.firstOrNull { !it.isNullOrBlank() }
