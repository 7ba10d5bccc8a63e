package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.PlayerMediaSourceFactory
import com.sysalin.tv.ui.screens.player.PlayerPlaybackNetworking
import com.sysalin.tv.ui.screens.player.SubtitleSyncCue
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncTimelineRetimer.DelayOnlySearchEvidence
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncTimelineRetimer.PreparedActivity
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import com.sysalin.tv.ui.screens.player.SubtitleOwnHeaders
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

/**
 * Automatic subtitle sync: loads subtitles and references and aligns their timelines. The work
 * runs on [autoSyncDispatcher], a small pool so sync never competes with playback for all cores.
 */
object AutomaticSubtitleSync {
    val autoSyncDispatcher: CoroutineDispatcher = Dispatchers.Default.limitedParallelism(2)

    /** Downloads a subtitle body with its own headers; throws when the download fails. */
    suspend fun downloadSubtitleBody(url: String, headers: Map<String, String>, lang: String?): String =
        withContext(Dispatchers.IO) {
            val sanitized = PlayerMediaSourceFactory.sanitizeHeaders(headers)
            val request = Request.Builder().url(url).apply {
                sanitized.forEach { (name, value) -> header(name, value) }
                // The subtitle's own headers may follow its redirects only within its host.
                url.toHttpUrlOrNull()?.let { tag(SubtitleOwnHeaders::class.java, SubtitleOwnHeaders(it, sanitized.keys)) }
            }.build()
            PlayerPlaybackNetworking.playbackHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} for subtitle lang=$lang")
                response.body?.string() ?: throw IOException("Empty subtitle body lang=$lang")
            }
        }

    /** A subtitle must have this many cues to be compared at all. */
    private const val MIN_CUES = 20
    /** References tried per subtitle, best ranked first. */
    private const val MAX_REFERENCES = 3
    /** A reference with at least this share of the fullest track's cues carries the full dialogue. */
    private const val FULL_DIALOGUE_SHARE = 0.5
    /** Share of cues that look like sound descriptions ("[door closes]", "(laughs)", "♪") in SDH. */
    private const val SDH_CUE_SHARE = 0.1
    private val sdhCue = Regex("""^\W*[\[(♪]""")

    /** Finished searches, by source and subtitle URL, so a repeated search reuses its timeline. */
    private val resolvedTimelines = ConcurrentHashMap<String, AutoSyncTimelineRetimeResult>()

    /** A subtitle downloaded and parsed: its normalized cues and their activity. */
    class LoadedSubtitle(val url: String, val cues: List<SubtitleSyncCue>, val activity: PreparedActivity)

    /** A reference as candidate for one subtitle: how closely it matches cheaply, and how good it is. */
    class RankedReferenceCandidate(val track: ReferenceTrack, val cheapAffinity: Double, val suitability: Double)

    /** A reference track ranked on its own: full dialogue or not, and its score (cue count). */
    class ReferenceProfile(val track: ReferenceTrack, val fullDialogue: Boolean, val rankingScore: Double)

    /** The subtitle a family of pair hypotheses stands for, with its place in the search order. */
    class FamilyRepresentative(val index: Int, val url: String, val subtitle: LoadedSubtitle)

    /** All pairs of one subtitle; [completedUsableAttempts] counts its confident evaluations. */
    class PairFamily(val representative: FamilyRepresentative) {
        var completedUsableAttempts: Int = 0
        val matches = ArrayList<TimelineRetimeMatch>()
    }

    /** One subtitle/reference pair waiting to be evaluated. */
    class PairHypothesis(
        val family: PairFamily,
        val rankedReference: RankedReferenceCandidate,
        val preflightChampion: Boolean,
        val schedulingScore: Double,
    )

    class TimelineRetimeMatch(val reference: ReferenceTrack, val timelineResult: AutoSyncTimelineRetimeResult)

    class PairEvaluation(val selectedCandidate: TimelineRetimeMatch?)

    class CompletedPairEvaluation(val hypothesis: PairHypothesis, val evaluation: PairEvaluation)

    sealed class SchedulerEvent {
        class CandidateLoaded(val url: String, val subtitle: LoadedSubtitle) : SchedulerEvent()
        class PairEvaluated(val jobId: Int, val evaluation: CompletedPairEvaluation) : SchedulerEvent()
    }

    /** Order of the pair queue, read with maxWith: the greatest pair is evaluated next. */
    private val pairOrder: Comparator<PairHypothesis> =
        ThenByTrackKey(
            ThenByRepresentativeIndex(
                ThenBySuitability(
                    ThenByCheapAffinity(
                        ThenBySchedulingScore(
                            ThenByPreflightChampion(FamilyCompletedUsableComparator()),
                        ),
                    ),
                ),
            ),
        )

    fun isSdhReferenceTrack(track: ReferenceTrack): Boolean {
        if (track.key.contains("sdh", ignoreCase = true)) return true
        val texts = track.cues.filter { it.text.isNotBlank() }
        if (texts.isEmpty()) return false
        return texts.count { sdhCue.containsMatchIn(it.text) } >= texts.size * SDH_CUE_SHARE
    }

    /**
     * The activity of [track], prepared once per cache; null for a track too small to compare.
     * A mutable cache keeps what it prepares.
     */
    @Suppress("UNCHECKED_CAST")
    fun preparedReferenceActivity(track: ReferenceTrack, cache: Map<String, PreparedActivity?>): PreparedActivity? {
        if (track.cues.size < MIN_CUES) return null
        synchronized(cache) {
            cache[track.key]?.let { return it }
            val activity = AutoSyncTimelineRetimer.prepareUnitActivity(track.cues)
            (cache as? MutableMap<String, PreparedActivity?>)?.put(track.key, activity)
            return activity
        }
    }

    /**
     * Aligns [target] to [reference]: a preflight delay for this reference is taken as is when the
     * fast path is allowed, otherwise the delay is searched; the linear fit then refines it.
     */
    fun buildTimelineRetimeResult(
        reference: ReferenceTrack,
        target: List<SubtitleSyncCue>,
        referenceActivity: PreparedActivity?,
        targetActivity: PreparedActivity,
        preflightAlignment: AutoSyncDelayOnlyAlignment?,
        preflightEvidence: DelayOnlySearchEvidence?,
        allowPrecomputedDelayFastPath: Boolean,
        ensureSearchActive: () -> Unit,
    ): AutoSyncTimelineRetimeResult? {
        val activity = referenceActivity ?: AutoSyncTimelineRetimer.prepareUnitActivity(reference.cues)
        val precomputed = preflightAlignment
            ?: preflightEvidence?.takeIf { it.referenceKey == reference.key }?.alignment
        val (alignment, source) = if (allowPrecomputedDelayFastPath && precomputed != null) {
            precomputed to "preflight"
        } else {
            (AutoSyncTimelineRetimer.findDelayOnlyAlignment(activity, targetActivity, ensureSearchActive) ?: return null) to "search"
        }
        return AutoSyncTimelineRetimer.fitTimeline(activity, target, targetActivity, alignment, source, ensureSearchActive)
    }

    /**
     * Downloads (or takes [prefetchedRawBody]) and parses a subtitle; null when it cannot be had or
     * has too few cues.
     */
    suspend fun loadSelectedSubtitle(
        url: String,
        headers: Map<String, String>,
        preferredLanguage: String? = null,
        downloadSemaphore: Semaphore? = null,
        parseSemaphore: Semaphore? = null,
        prefetchedRawBody: String? = null,
    ): LoadedSubtitle? = try {
        val body = prefetchedRawBody ?: withOptionalPermit(downloadSemaphore) {
            requestSubtitle(url, headers, preferredLanguage.orEmpty()).takeIf { it.code in 200..299 }?.body
        }
        body?.let { text ->
            val cues = withOptionalPermit(parseSemaphore) { parseAndNormalizeCues(text, url) }
            cues.takeIf { it.size >= MIN_CUES }
                ?.let { LoadedSubtitle(url, it, AutoSyncTimelineRetimer.prepareUnitActivity(it)) }
        }
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        null
    }

    private suspend fun <T> withOptionalPermit(semaphore: Semaphore?, block: suspend () -> T): T =
        if (semaphore == null) block() else semaphore.withPermit { block() }

    /**
     * Finds the timeline of the selected subtitle against the source's embedded subtitle tracks;
     * when it does not fit, tries [candidates] (and then [laterCandidates]) in order and returns the
     * first that fits confidently. [onOutcome] gets why nothing was found (null on success).
     */
    suspend fun findTimelineRetime(
        sourceUrl: String,
        selectedUrl: String,
        headers: Map<String, String>,
        language: String? = null,
        candidates: List<AutoSyncSubtitleCandidate> = emptyList(),
        laterCandidates: (() -> List<AutoSyncSubtitleCandidate>)? = null,
        onOutcome: (AutoSyncAnalysisOutcome?) -> Unit = {},
        sourceHeaders: Map<String, String> = emptyMap(),
    ): AutoSyncResolvedTimeline? = coroutineScope {
        resolvedTimelines["$sourceUrl|$selectedUrl"]?.let {
            onOutcome(null)
            return@coroutineScope AutoSyncResolvedTimeline(selectedUrl, it, reused = true)
        }
        val downloadSemaphore = Semaphore(2)
        val parseSemaphore = Semaphore(1)
        val indexedTimelineDeferred = async { IndexedTimelineTask(sourceUrl, sourceHeaders)() }
        val selectedDeferred = async {
            SelectedSubtitleTask(null, selectedUrl, headers, language.orEmpty())()
        }
        val seenUrls = linkedSetOf(selectedUrl)
        fun prefetch(list: List<AutoSyncSubtitleCandidate>): List<Pair<String, Deferred<LoadedSubtitle?>>> =
            list.filter { seenUrls.add(it.url) }.map { candidate ->
                candidate.url to async { LoadSubtitleJob(candidate, downloadSemaphore, parseSemaphore)() }
            }
        val prefetches = prefetch(candidates)
        try {
            awaitTimelineOrSubtitle(indexedTimelineDeferred, listOf(selectedDeferred) + prefetches.map { it.second })
            val tracks = indexedTimelineDeferred.await()?.tracks.orEmpty()
            if (tracks.none { it.cues.size >= MIN_CUES }) {
                onOutcome(AutoSyncAnalysisOutcome.NO_SUBTITLE_TRACKS)
                return@coroutineScope null
            }
            val activityCache = HashMap<String, PreparedActivity?>()
            val orderedTracks = tracks.sortedWith(ReferenceTrackKeyComparator(ReferenceTrackSdhComparator()))
            // The cache only ever holds prepared (non-null) activities.
            @Suppress("UNCHECKED_CAST")
            val preparedOnly = activityCache as Map<String, PreparedActivity>
            val outliers = OutlierTask({ orderedTracks }, preparedOnly, coroutineContext)()
            val fullest = tracks.maxOf { it.cues.size }
            val references = orderedTracks
                .filter { it.key !in outliers && preparedReferenceActivity(it, activityCache) != null }
                .map { ReferenceProfile(it, it.cues.size >= fullest * FULL_DIALOGUE_SHARE, it.cues.size.toDouble()) }
                .sortedWith(ProfileTrackKeyComparator(ProfileRankingScoreDescendingComparator(ProfileSdhComparator(ProfileFullDialogueComparator()))))
                .take(MAX_REFERENCES)
            if (references.isEmpty()) {
                onOutcome(AutoSyncAnalysisOutcome.NO_USABLE_REFERENCE)
                return@coroutineScope null
            }

            var anyResult = false
            var anySubtitle = false
            var jobId = 0
            suspend fun search(url: String, subtitle: LoadedSubtitle, index: Int): AutoSyncResolvedTimeline? {
                anySubtitle = true
                val family = PairFamily(FamilyRepresentative(index, url, subtitle))
                val champion = references.first().track
                val preflight = AutoSyncTimelineRetimer.findDelayOnlyAlignment(
                    preparedReferenceActivity(champion, activityCache) ?: return null,
                    subtitle.activity,
                )?.let { AutoSyncDelayPreflight.Match(champion.key, it) }
                val evidence = preflight?.let { DelayOnlySearchEvidence(it.referenceKey, it.alignment) }
                val ranked = references.map { profile ->
                    val counts = listOf(profile.track.cues.size, subtitle.cues.size)
                    RankedReferenceCandidate(
                        track = profile.track,
                        cheapAffinity = counts.min().toDouble() / counts.max(),
                        suitability = profile.rankingScore / fullest,
                    )
                }.sortedWith(
                    CandidateTrackKeyComparator(
                        CandidateSuitabilityDescendingComparator(
                            CandidateCheapAffinityDescendingComparator(
                                CandidateSdhComparator(CandidatePreferredKeyComparator(preflight?.referenceKey)),
                            ),
                        ),
                    ),
                )
                val pending = ranked.map { candidate ->
                    PairHypothesis(
                        family = family,
                        rankedReference = candidate,
                        preflightChampion = candidate.track.key == preflight?.referenceKey,
                        schedulingScore = candidate.cheapAffinity * candidate.suitability,
                    )
                }.toMutableList()
                while (pending.isNotEmpty()) {
                    val next = pending.maxWith(pairOrder)
                    pending.remove(next)
                    val evaluation = evaluatePair(
                        preparedTargetActivity = subtitle.activity,
                        target = subtitle.cues,
                        rankedReference = next.rankedReference,
                        preflightHint = preflight,
                        referenceActivityCache = activityCache,
                        preflightEvidence = evidence,
                        allowPrecomputedDelayFastPath = false,
                    )
                    val event = CompletedPairEvaluation(next, evaluation).toPairEvaluatedEvent(jobId++)
                    val match = (event as SchedulerEvent.PairEvaluated).evaluation.evaluation.selectedCandidate ?: continue
                    anyResult = true
                    if (!match.timelineResult.confident) continue
                    family.completedUsableAttempts++
                    family.matches += match
                    // Two references that agree settle the family; one confident fit is kept too
                    // when no other reference is left to confirm it.
                    if (family.completedUsableAttempts >= 2) break
                }
                val best = family.matches.reduceOrNull { current, candidate ->
                    if (preferTighterFitOnDisagreement(candidate.timelineResult, current.timelineResult) == true) candidate else current
                } ?: return null
                resolvedTimelines["$sourceUrl|$url"] = best.timelineResult
                return AutoSyncResolvedTimeline(url, best.timelineResult, reused = false)
            }

            selectedDeferred.await()?.let { selected ->
                search(selectedUrl, selected, 0)?.let {
                    onOutcome(null)
                    return@coroutineScope it
                }
            }
            var index = 1
            val loaded = ArrayList<Pair<String, Deferred<LoadedSubtitle?>>>(prefetches)
            var offeredLater = false
            while (true) {
                for ((url, deferred) in loaded) {
                    val subtitle = deferred.await() ?: continue
                    val event = toCandidateLoadedEvent(url, subtitle) as SchedulerEvent.CandidateLoaded
                    val (candidateUrl, candidateSubtitle) = pairUrlWithSubtitle(event.url, event.subtitle)
                    search(candidateUrl, candidateSubtitle, index++)?.let {
                        loaded.forEach { pending -> pending.second.cancel() }
                        onOutcome(null)
                        return@coroutineScope it
                    }
                }
                if (offeredLater || laterCandidates == null) break
                offeredLater = true
                loaded.clear()
                loaded += prefetch(laterCandidates())
            }
            onOutcome(
                when {
                    !anySubtitle -> AutoSyncAnalysisOutcome.SUBTITLE_UNAVAILABLE
                    anyResult -> AutoSyncAnalysisOutcome.INCONCLUSIVE
                    else -> AutoSyncAnalysisOutcome.NO_FIT
                },
            )
            null
        } finally {
            prefetches.forEach { it.second.cancel() }
            selectedDeferred.cancel()
            indexedTimelineDeferred.cancel()
        }
    }
}
