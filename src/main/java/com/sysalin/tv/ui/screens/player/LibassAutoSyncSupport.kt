package com.sysalin.tv.ui.screens.player

import android.content.Context
import android.util.Log
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.extractor.text.CuesWithTiming
import com.sysalin.tv.domain.model.Subtitle
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncAnalysisOutcome
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncCandidateScope
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncLibassSubtitles
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncPreferences
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncResolvedTimeline
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncSubtitleCandidate
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncSubtitleTextRetimer
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncTimelineTimeMapper
import kotlinx.coroutines.launch

internal fun Subtitle.toAutoSyncCandidate(): AutoSyncSubtitleCandidate = AutoSyncSubtitleCandidate(url = url, language = lang)

/** The toast for a search that found nothing; null when there is nothing worth telling. */
internal fun buildAutoSyncFailureToast(context: Context, outcome: AutoSyncAnalysisOutcome?): String? = when (outcome) {
    AutoSyncAnalysisOutcome.SUBTITLE_UNAVAILABLE -> "Auto-sync: the subtitle could not be loaded"
    AutoSyncAnalysisOutcome.NO_SUBTITLE_TRACKS -> "Auto-sync: the video has no subtitle track to sync against"
    AutoSyncAnalysisOutcome.NO_USABLE_REFERENCE -> "Auto-sync: the video's subtitle tracks cannot be used"
    AutoSyncAnalysisOutcome.NO_FIT, AutoSyncAnalysisOutcome.INCONCLUSIVE -> "Auto-sync: no timing found for this subtitle"
    null -> null
}

/**
 * Starts libass auto-sync for [subtitle] (at [url], of [mimeType]) on the controller's scope: the
 * selected subtitle first, then the other addon subtitles when it does not fit.
 */
internal fun runLibassAutomaticSubtitleSyncBody(
    controller: PlayerRuntimeController,
    url: String,
    player: ExoPlayer,
    mimeType: String,
    subtitle: Subtitle,
) {
    AutoSyncPreferences.ensureLoaded(controller.context)
    if (!AutoSyncPreferences.enabled.value) return
    val candidates = controller._uiState.value.addonSubtitles
    val sourceUrl = controller.currentStreamUrl
    val sourceHeaders = controller.currentHeaders
    controller.scope.launch {
        runLibassAutoSyncBlock(
            scope = AutoSyncCandidateScope.SELECTED_THEN_SEARCH,
            selectedSubtitle = subtitle,
            candidatesAtStart = candidates,
            controller = controller,
            selectedUrl = url,
            candidateByUrl = candidates.associateBy { it.url },
            player = player,
            sourceUrlAtStart = sourceUrl,
            sourceHeadersAtStart = sourceHeaders,
            isAss = { candidate ->
                val mime = if (candidate.url == url) mimeType else PlayerSubtitleUtils.mimeTypeFromUrl(candidate.url)
                mime == MimeTypes.TEXT_SSA
            },
        )
    }
}

/**
 * Retimes [target]'s body with [resolved] and hands it to libass in place of the track's own
 * timing, or to the sidecar when the selected subtitle is on it. False when the body cannot be had
 * or retimed, libass is not active, or [stillValid] says the result no longer applies.
 */
internal suspend fun PlayerRuntimeController.applyLibassAutoSyncResult(
    player: ExoPlayer,
    selected: Subtitle,
    target: Subtitle,
    resolved: AutoSyncResolvedTimeline,
    stillValid: () -> Boolean,
): Boolean {
    val body = runCatching { downloadSubtitleBody(target.url, target.lang, target.headers) }.getOrNull() ?: return false
    // A subtitle on Media3's sidecar has its cues moved by the alignment found.
    if (currentSidecarGenerationFor(selected.url) != null) return applySidecarAutoSyncResult(selected, target, body, resolved, stillValid)
    val retimed = AutoSyncSubtitleTextRetimer.retime(body, resolved.timeline) ?: return false
    val assHandler = player.getAssHandlerCompat() ?: return false
    if (!stillValid()) return false
    AutoSyncLibassSubtitles.apply(assHandler, target.id, retimed)
    Log.d("PlayerViewModel", "AUTO_SYNC_V2 libass retimed ${selected.id} -> ${target.id}")
    return stillValid()
}

/** The sidecar's cues of [target], each start and end mapped through [resolved]'s alignment, in place of [selected]'s. */
private fun PlayerRuntimeController.applySidecarAutoSyncResult(
    selected: Subtitle,
    target: Subtitle,
    body: String,
    resolved: AutoSyncResolvedTimeline,
    stillValid: () -> Boolean,
): Boolean {
    val mapper = AutoSyncTimelineTimeMapper(resolved.timeline)
    val cues = parseSidecarTimedCuesRobust(body, target.url).cues.map { cue ->
        val startMs = mapper.mapStartMs(cue.startTimeUs / 1_000L)
        val endMs = mapper.mapEndMs((cue.startTimeUs + cue.durationUs) / 1_000L).coerceAtLeast(startMs)
        CuesWithTiming(cue.cues, startMs * 1_000L, (endMs - startMs) * 1_000L)
    }
    if (!stillValid()) return false
    Log.d("PlayerViewModel", "AUTO_SYNC_V2 sidecar retimed ${selected.id} -> ${target.id}")
    return commitPreparedSidecarSubtitle(selected.url, target.url, cues) && stillValid()
}
