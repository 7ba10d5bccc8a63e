/*
 * Picks and applies a retimed subtitle timeline for a libass-rendered stream through one suspend
 * function. It runs up to three searches through AutomaticSubtitleSync.findTimelineRetime: ASS
 * candidates first, then ASS again with reference search widened, then non-ASS tracks. The local
 * closures share two mutable variables, latestOutcome and referenceSearchWasAllowed, and each
 * search reads them when it is called. Before it acts on a result, it checks that the stream,
 * player and subtitle selection still match the ones captured at the start, so a stale result is
 * dropped.
 */
package com.sysalin.tv.ui.screens.player

import android.util.Log
import androidx.media3.exoplayer.ExoPlayer
import com.sysalin.tv.domain.model.Subtitle
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncAnalysisOutcome
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncCandidateScope
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncPreferences
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncResolvedTimeline
import com.sysalin.tv.ui.screens.player.autosync.AutoSyncSyncedSubtitle
import com.sysalin.tv.ui.screens.player.autosync.AutomaticSubtitleSync
import com.sysalin.tv.ui.screens.player.autosync.maxAlignmentShiftMs
import com.sysalin.tv.ui.screens.player.autosync.searchAfterSelectedFailed
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

/**
 * Runs libass auto-sync for the selected subtitle: searches for a matching timeline among the
 * candidates and applies the found timeline through libass.
 */
internal suspend fun runLibassAutoSyncBlock(
    scope: AutoSyncCandidateScope,
    selectedSubtitle: Subtitle,
    candidatesAtStart: List<Subtitle>,
    controller: PlayerRuntimeController,
    selectedUrl: String,
    candidateByUrl: Map<String, Subtitle>,
    player: ExoPlayer,
    sourceUrlAtStart: String,
    sourceHeadersAtStart: Map<String, String>,
    isAss: (Subtitle) -> Boolean
) {
    try {
        Log.d("PlayerViewModel", "AUTO_SYNC_V2 libass start scope=${scope.name} lang=${selectedSubtitle.lang} candidates=${candidatesAtStart.size}")
        // Only the startup scope begins with reference candidates, so other scopes first check the
        // selected subtitle alone.
        val allowReferenceSearch = scope == AutoSyncCandidateScope.STARTUP_SEARCH
        // Filled by the onOutcome callback, so it holds the outcome reported by the most recent
        // search.
        var latestOutcome: AutoSyncAnalysisOutcome? = null
        var referenceSearchWasAllowed = allowReferenceSearch

        // The player is compared by identity, so a rebuilt ExoPlayer with the same URL counts as a
        // changed stream.
        fun streamUnchanged(): Boolean =
            controller.currentStreamUrl == sourceUrlAtStart &&
                controller._exoPlayer === player &&
                !controller.isUsingMpvEngine

        // Also fails once the user picks another addon subtitle.
        fun stillRelevant(): Boolean =
            streamUnchanged() && controller._uiState.value.selectedAddonSubtitle?.url == selectedUrl

        // Candidates (and the later refresh of them) are only offered while reference search is allowed.
        suspend fun search(selectAssTracks: Boolean): AutoSyncResolvedTimeline? =
            AutomaticSubtitleSync.findTimelineRetime(
                sourceUrlAtStart,
                selectedUrl,
                selectedSubtitle.headers ?: emptyMap(),
                language = selectedSubtitle.lang,
                candidates = if (referenceSearchWasAllowed) {
                    // Keeps only tracks whose ASS status matches the current pass.
                    candidatesAtStart
                        .filter { isAss(it) == selectAssTracks }
                        .map { it.toAutoSyncCandidate() }
                } else {
                    emptyList()
                },
                laterCandidates = if (referenceSearchWasAllowed) {
                    {
                        // Reads the UI state each time it is called, so subtitles added after the
                        // start can still be offered.
                        controller._uiState.value.addonSubtitles
                            .filter { isAss(it) == selectAssTracks }
                            .map { it.toAutoSyncCandidate() }
                    }
                } else {
                    null
                },
                onOutcome = { latestOutcome = it },
                sourceHeaders = sourceHeadersAtStart
            )

        // The first pass considers ASS tracks only.
        var resolved = search(selectAssTracks = true)
        if (resolved == null && stillRelevant() &&
            searchAfterSelectedFailed(scope, latestOutcome)
        ) {
            Log.d("PlayerViewModel", "AUTO_SYNC_V2 libass restored subtitle did not fit (outcome=$latestOutcome), searching alternatives")
            // search reads this flag when it runs, so the repeat search now supplies candidates.
            referenceSearchWasAllowed = true
            resolved = search(selectAssTracks = true)
        }
        // Runs only when reference search was enabled, either from the start or by the retry
        // above.
        if (resolved == null && referenceSearchWasAllowed && streamUnchanged()) {
            val hasSelectableLaterCandidate = controller._uiState.value.addonSubtitles
                .any { !isAss(it) }
            // A non-ASS pass is tried only if such a track exists and the last outcome was neither
            // NO_SUBTITLE_TRACKS nor NO_USABLE_REFERENCE.
            val shouldTryUnselectableResults =
                hasSelectableLaterCandidate &&
                    latestOutcome != AutoSyncAnalysisOutcome.NO_SUBTITLE_TRACKS &&
                    latestOutcome != AutoSyncAnalysisOutcome.NO_USABLE_REFERENCE
            if (shouldTryUnselectableResults) {
                resolved = search(selectAssTracks = false)
            }
        }
        // A changed stream ends the work with no toast and no state change.
        if (!streamUnchanged()) return
        val currentSelectedUrl = controller._uiState.value.selectedAddonSubtitle?.url
        if (resolved == null) {
            Log.d("PlayerViewModel", "AUTO_SYNC_V2 libass no match outcome=$latestOutcome")
            // The failure toast appears only if the user still has the subtitle this run started
            // with.
            if (currentSelectedUrl == selectedUrl) {
                buildAutoSyncFailureToast(controller.context, latestOutcome)?.let { controller.showAutoSyncToast(it) }
            }
            return
        }
        // If the user has since chosen a third subtitle, the result is discarded.
        if (currentSelectedUrl != selectedUrl && currentSelectedUrl != resolved.subtitleUrl) return
        // Looks in the start snapshot first and then in the current list, and gives up if neither
        // has the URL.
        val targetSubtitle = candidateByUrl[resolved.subtitleUrl]
            ?: controller._uiState.value.addonSubtitles.firstOrNull { it.url == resolved.subtitleUrl }
            ?: return

        // Honour the user sync tolerance: when the selected track's alignment shift stays within it,
        // keep its current timing instead of retiming.
        val toleranceMs = AutoSyncPreferences.syncToleranceMs.value.toInt()
        // A tolerance of 0 turns this off. For example, with a tolerance of 200 and a largest
        // shift of 150 on the same URL, the timing is kept and nothing is applied. A switch to
        // another subtitle is always applied.
        val withinTolerance = toleranceMs > 0 &&
            resolved.subtitleUrl == selectedUrl &&
            resolved.timeline.maxAlignmentShiftMs() <= toleranceMs
        if (!withinTolerance) {
            val applied = controller.applyLibassAutoSyncResult(
                player,
                selectedSubtitle,
                targetSubtitle,
                resolved
            ) {
                // This check passes only on the same stream, and only while the selection is the
                // original subtitle or the target.
                val currentSelection = controller._uiState.value.selectedAddonSubtitle?.url
                streamUnchanged() &&
                    (currentSelection == selectedUrl || currentSelection == targetSubtitle.url)
            }
            // If the apply step fails, selection, delay and the synced mark stay unchanged.
            if (!applied) return
        }
        if (targetSubtitle.url != selectedUrl) {
            controller._uiState.update { it.copy(selectedAddonSubtitle = targetSubtitle) }
            controller.rememberAddonSubtitleSelection(targetSubtitle)
        }
        // A fresh retime clears any manual delay. A reused result leaves the delay as it is.
        if (!resolved.reused) controller.setSubtitleDelayMs(0, false)
        AutoSyncSyncedSubtitle.mark(targetSubtitle.url)
        Log.d(
            "PlayerViewModel",
            "AUTO_SYNC_V2 libass applied id=${targetSubtitle.id} switched=${targetSubtitle.url != selectedUrl} keptTiming=$withinTolerance source=${resolved.timeline.alignmentSource} scale=${resolved.timeline.alignmentScale} interceptMs=${resolved.timeline.alignmentInterceptMs.toLong()}"
        )
    } catch (throwable: CancellationException) {
        // Cancellation is rethrown so the coroutine stops. Any other error is only logged.
        throw throwable
    } catch (throwable: Throwable) {
        Log.w("PlayerViewModel", "AUTO_SYNC_V2 libass failed", throwable)
    }
}
