package com.sysalin.tv.ui.screens.home

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.util.parseEpisodeReleaseInstant
import com.sysalin.tv.data.local.CachedInProgressItem
import com.sysalin.tv.data.local.CachedNextUpItem
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.WatchProgress
import kotlinx.coroutines.flow.first
import timber.log.Timber

/** How long a show without a Next Up waits before it is looked at again, when nothing is due. */
const val CW_NO_NEXT_UP_RECHECK_MS = 6 * 60 * 60_000L

/** The part of a show's meta that continue watching keeps: its episodes. */
data class CwMetaSummary(
    val id: String,
    val type: String,
    val name: String,
    val poster: String?,
    val background: String?,
    val logo: String?,
    val videos: List<CwVideoSummary>,
) {
    /** The first release still ahead, when the meta must be looked at again; null if none. */
    fun earliestRevalidationMs(nowMs: Long = System.currentTimeMillis()): Long? =
        videos.mapNotNull { parseEpisodeReleaseInstant(it.released)?.toEpochMilli() }
            .filter { it > nowMs }
            .minOrNull()
}

fun Meta.toCwMetaSummary(): CwMetaSummary = CwMetaSummary(
    id = id,
    type = type,
    name = name,
    poster = poster,
    background = background,
    logo = logo,
    videos = videos.map { video ->
        CwVideoSummary(
            id = video.id,
            title = video.title,
            released = video.released,
            thumbnail = video.thumbnail,
            season = video.season,
            episode = video.episode,
            overview = video.overview,
        )
    },
)

/** Collects the decisions of one continue watching cycle for the log. */
class CwDebugSession(val startedAtMs: Long = System.currentTimeMillis()) {
    val decisions: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
}

/** What to do with a "fully watched" badge when the show has a Next Up again. */
enum class FullyWatchedNextUpAction {
    /** The next episode hasn't aired: the show is still caught up. */
    KEEP_WITH_BADGE,
    /** A new episode aired: the show is no longer fully watched. */
    KEEP_AND_CLEAR_BADGE,
}

fun fullyWatchedNextUpAction(nextEpisodeAired: Boolean): FullyWatchedNextUpAction =
    if (nextEpisodeAired) FullyWatchedNextUpAction.KEEP_AND_CLEAR_BADGE else FullyWatchedNextUpAction.KEEP_WITH_BADGE

/** Key of a Next Up seed: the episode watched and whether unaired episodes count. */
fun buildNextUpSeedCacheKey(progress: WatchProgress, showUnairedNextUp: Boolean): String =
    "${progress.contentType}:${progress.contentId}:${progress.season}:${progress.episode}:$showUnairedNextUp"

/** When a seed without a Next Up is tried again: the show's next release, else after a while. */
fun noNextUpRecheckAt(earliestRevalidationMs: Long?, nowMs: Long): Long =
    earliestRevalidationMs ?: (nowMs + CW_NO_NEXT_UP_RECHECK_MS)

fun logNextUpDecision(message: String) {
    Timber.tag("NextUp").d(message)
}

/**
 * The episode after the one [progress] finished, from the show's episode list. Specials (season
 * 0) are skipped. An episode without a release date counts as aired. Null when the list has no
 * later episode, or only an unaired one while [showUnairedNextUp] is off.
 */
fun nextUpFromMeta(
    progress: WatchProgress,
    meta: CwMetaSummary,
    showUnairedNextUp: Boolean,
    nowMs: Long = System.currentTimeMillis(),
): ContinueWatchingItem.NextUp? {
    val season = progress.season ?: return null
    val episode = progress.episode ?: return null
    val next = meta.videos
        .filter { (it.season ?: 0) > 0 && it.episode != null }
        .sortedWith(compareBy({ it.season }, { it.episode }))
        .firstOrNull { video ->
            val s = video.season!!
            s > season || (s == season && video.episode!! > episode)
        } ?: return null
    val releaseMs = parseEpisodeReleaseInstant(next.released)?.toEpochMilli()
    val hasAired = releaseMs == null || releaseMs <= nowMs
    if (!hasAired && !showUnairedNextUp) return null
    return ContinueWatchingItem.NextUp(
        NextUpInfo(
            contentId = progress.contentId,
            contentType = progress.contentType,
            name = meta.name.ifBlank { progress.name },
            poster = meta.poster ?: progress.poster,
            thumbnail = next.thumbnail,
            backdrop = meta.background ?: progress.backdrop,
            logo = meta.logo ?: progress.logo,
            videoId = next.id,
            season = next.season!!,
            episode = next.episode!!,
            episodeTitle = next.title,
            released = next.released,
            hasAired = hasAired,
            overview = next.overview,
            lastWatched = progress.lastWatched,
        )
    )
}

/**
 * The Next Up for a finished episode, through the show's meta (cached on the model). Null for
 * movies, for shows whose meta can't be had, and when there is no later episode.
 */
suspend fun buildNextUpItem(
    model: HomeViewModel,
    progress: WatchProgress,
    showUnairedNextUp: Boolean,
    debug: CwDebugSession?,
): ContinueWatchingItem.NextUp? {
    if (progress.season == null || progress.episode == null) return null
    val meta = model.cwMeta(progress.contentType, progress.contentId) ?: return null
    val nextUp = nextUpFromMeta(progress, meta, showUnairedNextUp)
    debug?.decisions?.add("${progress.contentId}: ${nextUp?.info?.let { "${it.season}x${it.episode}" } ?: "none"}")
    return nextUp
}

/** The first meta an addon gives for the id, as a summary; null on error. */
internal suspend fun fetchCwMeta(
    metaRepository: com.sysalin.tv.domain.repository.MetaRepository,
    type: String,
    id: String,
): CwMetaSummary? = runCatching {
    metaRepository.getMetaFromAllAddons(type, id)
        .first { it !is NetworkResult.Loading }
        .let { (it as? NetworkResult.Success)?.data?.toCwMetaSummary() }
}.getOrNull()

/**
 * What continue watching shows from the entries in progress and the Next Up seeds (the
 * repository's): per title only its newest entry counts. An entry in progress becomes a card, a
 * seed stays a seed. Hidden keys ([continueWatchingDismissKey]) are left out.
 */
fun splitContinueWatchingSeeds(
    progress: List<WatchProgress>,
    nextUpSeeds: List<WatchProgress>,
    dismissed: Set<String> = emptySet(),
): Pair<List<ContinueWatchingItem.InProgress>, List<WatchProgress>> {
    val inProgress = mutableListOf<ContinueWatchingItem.InProgress>()
    val seeds = mutableListOf<WatchProgress>()
    (progress + nextUpSeeds).sortedByDescending { it.lastWatched }
        .distinctBy { it.contentId }
        .forEach { entry ->
            if (continueWatchingDismissKey(entry.contentId, entry.season, entry.episode, false) in dismissed) return@forEach
            if (entry in nextUpSeeds) seeds += entry else inProgress += ContinueWatchingItem.InProgress(entry)
        }
    return inProgress to seeds
}

/** In-progress cards and aired Next Ups mixed by when they were last watched, newest first. */
fun mergeContinueWatching(
    inProgress: List<ContinueWatchingItem.InProgress>,
    nextUps: Collection<ContinueWatchingItem.NextUp>,
    dismissed: Set<String> = emptySet(),
): Pair<List<ContinueWatchingItem>, List<ContinueWatchingItem>> {
    val visibleNextUps = nextUps.filter {
        continueWatchingDismissKey(it.info.contentId, it.info.season, it.info.episode, true) !in dismissed
    }
    val aired = (inProgress + visibleNextUps.filter { it.info.hasAired })
        .sortedByDescending {
            when (it) {
                is ContinueWatchingItem.InProgress -> it.progress.lastWatched
                is ContinueWatchingItem.NextUp -> it.info.lastWatched
            }
        }
    val upcoming = visibleNextUps.filter { !it.info.hasAired }
        .sortedBy { parseEpisodeReleaseInstant(it.info.released)?.toEpochMilli() ?: Long.MAX_VALUE }
    return aired to upcoming
}

fun continueWatchingDismissKey(contentId: String, season: Int?, episode: Int?, isNextUp: Boolean): String =
    "${if (isNextUp) "next" else "progress"}:$contentId:${season ?: -1}:${episode ?: -1}"

/** The card as the TV home channel keeps it. */
fun WatchProgress.toCachedInProgressItem() = CachedInProgressItem(
    contentId = contentId,
    contentType = contentType,
    name = name,
    poster = poster,
    backdrop = backdrop,
    episodeThumbnail = null,
    logo = logo,
    videoId = videoId,
    season = season,
    episode = episode,
    episodeTitle = episodeTitle,
    position = position,
    duration = duration,
    lastWatched = lastWatched,
    progressPercent = progressPercent,
)

/** The card as the TV home channel keeps it, ordered by when the episode before it was watched. */
fun NextUpInfo.toCachedNextUpItem() = CachedNextUpItem(
    contentId = contentId,
    contentType = contentType,
    name = name,
    poster = poster,
    backdrop = backdrop,
    thumbnail = thumbnail,
    logo = logo,
    videoId = videoId,
    season = season,
    episode = episode,
    episodeTitle = episodeTitle,
    sortTimestamp = lastWatched,
)
