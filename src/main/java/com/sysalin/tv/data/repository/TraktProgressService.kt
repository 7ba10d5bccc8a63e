/*
 * Holds the active profile's Trakt playback progress and watch history, and writes history changes
 * back to Trakt. refresh runs under a mutex and fetches playback and watched lists through
 * TraktAuthService. It converts episodes to the addon's numbering via TraktEpisodeMappingService
 * and publishes one TraktProgressState, which a profile switch clears. removePlayback,
 * addToHistory and removeFromHistory change Trakt and then force a refresh so the state follows.
 */
package com.sysalin.tv.data.repository

import android.content.Context
import android.util.Log
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.core.tracking.TrackingHistoryItem
import com.sysalin.tv.core.tracking.TrackingMediaKind
import com.sysalin.tv.core.tracking.TrackingMediaReference
import com.sysalin.tv.core.tracking.TrackingMutationResult
import com.sysalin.tv.core.tracking.TrackingProviderId
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.TraktSettingsDataStore
import com.sysalin.tv.data.local.WatchedSeriesStateHolder
import com.sysalin.tv.data.remote.api.TraktApi
import com.sysalin.tv.data.remote.dto.TraktPlaybackDto
import com.sysalin.tv.data.remote.dto.TraktSyncEpisodeDto
import com.sysalin.tv.data.remote.dto.TraktSyncItemDto
import com.sysalin.tv.data.remote.dto.TraktSyncRequestDto
import com.sysalin.tv.data.remote.dto.TraktSyncSeasonDto
import com.sysalin.tv.data.remote.dto.TraktWatchedDto
import com.sysalin.tv.domain.model.WatchProgress
import com.sysalin.tv.domain.model.trackedWatchProgress
import com.sysalin.tv.domain.model.WatchedItem
import com.sysalin.tv.domain.repository.MetaRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

/** What Trakt last reported for the active profile. */
data class TraktProgressState(
    /** Unfinished movies and episodes (episodes in the addon's numbering), newest first. */
    val progress: List<WatchProgress> = emptyList(),
    val watchedMovieIds: Set<String> = emptySet(),
    val watchedShowEpisodes: Map<String, Set<Pair<Int, Int>>> = emptyMap(),
    val watchedItems: List<WatchedItem> = emptyList(),
    /** Each watched episode as finished progress, where Next Up starts from. */
    val nextUpSource: List<WatchProgress> = emptyList(),
    /** Shows the user is watching: with unfinished playback or a watched episode. */
    val inProgressShowIds: Set<String> = emptySet(),
    val syncedAtMillis: Long = 0L,
    /** Trakt's playback ids per progress key ("contentId:season:episode"). */
    internal val playbackIds: Map<String, Long> = emptyMap(),
)

/**
 * The active profile's Trakt progress and history: fetched by [refresh] into [state], changed by
 * history writes and removals. [isEnabled] while Trakt is the selected source and signed in.
 */
@Singleton
class TraktProgressService @Inject constructor(
    @Suppress("UNUSED_PARAMETER") @ApplicationContext context: Context,
    private val api: TraktApi,
    private val auth: TraktAuthService,
    @Suppress("UNUSED_PARAMETER") metaRepository: MetaRepository,
    @Suppress("UNUSED_PARAMETER") tmdbService: TmdbService,
    settings: TraktSettingsDataStore,
    @Suppress("UNUSED_PARAMETER") layout: LayoutPreferenceDataStore,
    private val episodeMappings: TraktEpisodeMappingService,
    private val profileManager: ProfileManager,
    @Suppress("UNUSED_PARAMETER") watchedSeriesStateHolder: WatchedSeriesStateHolder,
) {
    /**
     * Lives as long as the singleton. SupervisorJob keeps one failed child from cancelling the
     * profile watcher or the enabled flow.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()
    private val _state = MutableStateFlow<TraktProgressState?>(null)

    /** Null until the first successful fetch for the active profile. */
    val state: StateFlow<TraktProgressState?> = _state.asStateFlow()

    /**
     * Starts collecting at once and reads false until both the source setting and the sign-in
     * state have emitted.
     */
    private val enabled: StateFlow<Boolean> = combine(settings.trackingSource, auth.isAuthenticated) { source, signedIn ->
        source == TrackingProviderId.TRAKT && signedIn
    }.stateIn(scope, SharingStarted.Eagerly, false)

    val isEnabled: Boolean
        get() = enabled.value

    init {
        // drop(1) skips the current profile, so only a later switch clears the state. The next
        // refresh then fetches for the new profile.
        scope.launch { profileManager.activeProfileId.drop(1).collect { _state.value = null } }
    }

    /** Fetches playback and history; a [force]d refresh ignores how recent the last one is. */
    suspend fun refresh(force: Boolean = false) {
        mutex.withLock {
            val profileId = profileManager.activeProfileId.value
            val last = _state.value
            // Without force, a state synced less than five minutes ago is kept. With no state yet,
            // the fetch always runs.
            if (!force && last != null && System.currentTimeMillis() - last.syncedAtMillis < AUTOMATIC_INTERVAL_MS) return
            // A failed fetch is only logged, and the previous state is kept.
            val fetched = try {
                fetch()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "Trakt progress fetch failed", e)
                return
            }
            // A result fetched for a profile that is no longer active is discarded. A null result
            // from a signed-out user clears the state.
            if (profileId == profileManager.activeProfileId.value) _state.value = fetched
        }
    }

    /**
     * Deletes the matching playback on Trakt (all of a title's without numbers), then refreshes; a
     * playback newer than the last sync is looked up in a fresh one first.
     */
    suspend fun removePlayback(contentId: String, season: Int?, episode: Int?) {
        // Keys are contentId:season:episode, and the content id may itself contain colons. So the
        // last two parts are split off and the rest is rejoined: "tmdb:5:1:2" gives id "tmdb:5",
        // season "1" and episode "2". A missing season or episode matches every playback of the
        // title.
        fun matching() = _state.value?.playbackIds.orEmpty().filterKeys { key ->
            val (id, s, e) = key.split(':').let { Triple(it.dropLast(2).joinToString(":"), it[it.size - 2], it.last()) }
            id.equals(contentId, ignoreCase = true) && (season == null || episode == null || (s == season.toString() && e == episode.toString()))
        }.values
        // When nothing matches, a forced refresh picks up playback newer than the last sync before
        // matching again.
        val ids = matching().ifEmpty { refresh(force = true); matching() }
        // The responses of the delete calls are not checked; the forced refresh afterwards shows
        // what Trakt kept.
        ids.forEach { id -> auth.authorized { api.removePlayback(it, id) } }
        refresh(force = true)
    }

    suspend fun addToHistory(items: List<TrackingHistoryItem>): TrackingMutationResult =
        mutateHistory(items.map { it.media to formatTraktTime(it.watchedAt) }, remove = false)

    suspend fun removeFromHistory(items: List<TrackingMediaReference>): TrackingMutationResult =
        mutateHistory(items.map { it to null }, remove = true)

    private suspend fun mutateHistory(items: List<Pair<TrackingMediaReference, String?>>, remove: Boolean): TrackingMutationResult {
        // References without any external id are dropped. With none left, no request is made and
        // the result counts 0.
        val usable = items.filterNot { it.first.ids.isEmpty }
        if (usable.isEmpty()) return TrackingMutationResult(0)
        // Episodes are translated to Trakt's numbering before sending, the reverse of what fetch
        // does.
        val mapped = usable.map { (media, at) -> episodeMappings.toTraktNumbering(media) to at }
        val movies = mapped.filter { it.first.kind == TrackingMediaKind.MOVIE }
            .map { (media, at) -> TraktSyncItemDto(media.ids.toTraktIds(), at) }
        // Show references are grouped by their ids. A group with episodes sends them by season,
        // taking a missing season as 1. A group without episodes marks the whole show, using the
        // first item's time.
        val shows = mapped.filter { it.first.kind == TrackingMediaKind.SHOW }.groupBy { it.first.ids }.map { (ids, group) ->
            val episodes = group.filter { it.first.episode != null }
            TraktSyncItemDto(
                ids = ids.toTraktIds(),
                watchedAt = group.first().second.takeIf { episodes.isEmpty() },
                seasons = episodes.groupBy { it.first.episode?.season ?: 1 }.map { (season, inSeason) ->
                    TraktSyncSeasonDto(season, inSeason.map { (media, at) -> TraktSyncEpisodeDto(media.episode!!.number, at) })
                }.ifEmpty { null },
            )
        }
        val body = TraktSyncRequestDto(movies = movies.ifEmpty { null }, shows = shows.ifEmpty { null })
        // For a removal every time is null. A signed-out user gets a count of 0 and no refresh.
        val response = auth.authorized { if (remove) api.removeFromHistory(it, body) else api.addToHistory(it, body) }
            ?: return TrackingMutationResult(0)
        val reply = response.bodyOrThrow().string()
        val json = runCatching { Json.parseToJsonElement(reply) as? JsonObject }.getOrNull()
        // Counts are summed over the reply's categories: an "added" object of
        // {"movies":1,"episodes":3} gives 4. not_found sums the sizes of its arrays, and an
        // unparsable reply counts 0.
        val applied = (json?.get(if (remove) "deleted" else "added") as? JsonObject)?.values?.sumOf { (it as? JsonPrimitive)?.intOrNull ?: 0 } ?: 0
        val notFound = (json?.get("not_found") as? JsonObject)?.values?.sumOf { (it as? JsonArray)?.size ?: 0 } ?: 0
        refresh(force = true)
        return TrackingMutationResult(applied, notFound)
    }

    private suspend fun fetch(): TraktProgressState? {
        // A null here means signed out, and the whole fetch then gives null. The later calls treat
        // signed out as empty.
        val moviePlayback = auth.authorized { api.getPlayback(it, "movies") }?.bodyOrThrow() ?: return null
        val episodePlayback = auth.authorized { api.getPlayback(it, "episodes") }?.bodyOrThrow().orEmpty()
        val watchedMovies = auth.authorized { api.getWatched(it, "movies") }?.bodyOrThrow().orEmpty()
        val watchedShows = auth.authorized { api.getWatched(it, "shows") }?.bodyOrThrow().orEmpty()

        val playbackIds = HashMap<String, Long>()
        // Each progress is keyed as contentId:season:episode, with empty parts for a movie (for
        // example "tt1::"), so removePlayback can find its Trakt playback id. A later duplicate
        // key overwrites an earlier id.
        val progress = (moviePlayback + episodePlayback).mapNotNull { it.toProgress() }.onEach { (progress, id) ->
            playbackIds["${progress.contentId}:${progress.season ?: ""}:${progress.episode ?: ""}"] = id
        }.map { it.first }.sortedByDescending { it.lastWatched }

        // A watched movie contributes both its IMDb id and its "tmdb:<id>" form, so either kind of
        // content id matches.
        val movieIds = watchedMovies.flatMapTo(LinkedHashSet()) { it.movie?.ids?.let { ids -> listOfNotNull(ids.imdb, ids.tmdb?.let { t -> "tmdb:$t" }) }.orEmpty() }
        val showEpisodes = HashMap<String, Set<Pair<Int, Int>>>()
        val items = ArrayList<WatchedItem>()
        val nextUpSource = ArrayList<WatchProgress>()
        watchedMovies.forEach { watched ->
            val contentId = watched.movie?.ids?.toContentId() ?: return@forEach
            items += WatchedItem(contentId, "movie", watched.movie.title.orEmpty(), watchedAt = parseTraktTime(watched.lastWatchedAt) ?: 0L)
        }
        watchedShows.forEach { watched -> collectShow(watched, showEpisodes, items, nextUpSource) }
        // Only episode playback marks a show as in progress here, alongside every show with a
        // watched episode.
        val inProgress = progress.filter { it.season != null }.mapTo(LinkedHashSet()) { it.contentId } + showEpisodes.keys
        return TraktProgressState(progress, movieIds, showEpisodes, items, nextUpSource, inProgress, System.currentTimeMillis(), playbackIds)
    }

    private suspend fun collectShow(
        watched: TraktWatchedDto,
        showEpisodes: MutableMap<String, Set<Pair<Int, Int>>>,
        items: MutableList<WatchedItem>,
        nextUpSource: MutableList<WatchProgress>,
    ) {
        val show = watched.show ?: return
        val contentId = show.ids?.toContentId() ?: return
        val pairs = LinkedHashSet<Pair<Int, Int>>()
        // Each watched episode is converted to addon numbering and recorded three times: in the
        // show's episode set, as a history item, and as 100% progress for Next Up.
        watched.seasons.orEmpty().forEach { season ->
            season.episodes.orEmpty().forEach { episode ->
                val (s, e) = episodeMappings.toAddonNumbering(contentId, season.number, episode.number)
                pairs += s to e
                val at = parseTraktTime(episode.lastWatchedAt) ?: 0L
                items += WatchedItem(contentId, "series", show.title.orEmpty(), s, e, at)
                nextUpSource += trackedWatchProgress(contentId, "series", show.title.orEmpty(), s, e, at, progressPercent = 100f)
            }
        }
        // A show with no episodes gets no entry, so it is also not counted as in progress.
        if (pairs.isNotEmpty()) showEpisodes[contentId] = pairs
    }

    private suspend fun TraktPlaybackDto.toProgress(): Pair<WatchProgress, Long>? {
        // A movie takes precedence when both are set. An episode entry without a season or number
        // is dropped.
        val isMovie = movie != null
        val media = movie ?: show ?: return null
        val contentId = media.ids?.toContentId() ?: return null
        val (season, number) = if (isMovie) {
            null to null
        } else {
            val s = episode?.season ?: return null
            val e = episode.number ?: return null
            episodeMappings.toAddonNumbering(contentId, s, e).let { it.first to it.second }
        }
        // A missing pause time becomes 0 and missing progress becomes 0%. The Trakt playback id is
        // returned alongside, for the playbackIds map.
        return trackedWatchProgress(
            contentId, if (isMovie) "movie" else "series", media.title.orEmpty(), season, number,
            lastWatched = parseTraktTime(pausedAt) ?: 0L,
            progressPercent = (progress ?: 0.0).toFloat(),
            episodeTitle = episode?.title,
            trackingProviderItemId = "trakt:$id",
        ) to id
    }

    private companion object {
        const val TAG = "TraktProgress"
        /**
         * Five minutes, the minimum age of a state before an unforced refresh fetches again.
         */
        const val AUTOMATIC_INTERVAL_MS = 5 * 60_000L
    }
}
