/*
 * Restores focus to a series episode when the detail screen is returned to with an episode
 * request. run() checks the request, resolves the target video and computes a first step with
 * season fallback disallowed. applyReturnFocusStep may wait and resolve again, then either
 * restores the episode, switches season or does nothing. Results are written into the caller's
 * MutableState handles, which it shares with markEpisodeRestore.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.NextToWatch
import com.sysalin.tv.domain.model.Video
import kotlinx.coroutines.delay

/**
 * The plain values are fixed when the object is built, so the retry after the delay reuses the
 * same selectedSeason and episodesForSeason, while the MutableState fields are read at the time of
 * use.
 */
internal class MetaDetailsContentRestoreFocus(
    private val isSeries: Boolean,
    private val detailReturnEpisodeFocusRequest: DetailReturnEpisodeFocusRequest?,
    private val meta: Meta,
    private val episodesForSeason: List<Video>,
    private val selectedSeason: Int,
    private val nextToWatch: NextToWatch?,
    private val seasons: List<Int>,
    private val initialHeroFocusRequested: MutableState<Boolean>,
    private val lastReturnFocusRestoreId: MutableState<String?>,
    private val onSeasonSelected: (Int) -> Unit,
    private val listState: LazyListState,
    private val consumeReturnEpisodeFocusOnClear: MutableState<Boolean>,
    private val lifecycleOwner: LifecycleOwner,
    private val restoreOnNextResume: MutableState<Boolean>,
    private val restoreFocusToken: MutableIntState,
    private val pendingRestoreType: MutableState<RestoreTarget?>,
    private val pendingRestoreEpisodeId: MutableState<String?>,
    private val pendingRestoreCastPersonId: MutableState<Int?>,
    private val pendingRestoreMoreLikeItemId: MutableState<String?>,
    private val pendingRestoreCollectionItemId: MutableState<String?>,
    private val pendingRestoreCompanyId: MutableState<Int?>
) {
    suspend fun run() {
        // Non-series titles, a missing request, or one lacking season or episode leave every state
        // untouched, not even marking hero focus as requested.
        if (!isSeries) return
        val request = detailReturnEpisodeFocusRequest ?: return
        if (request.season == null || request.episode == null) return
        val targetVideo = resolveDetailReturnEpisodeFocusTarget(meta, request)
        // An unresolvable target or an empty current season hands focus to the hero by marking
        // initialHeroFocusRequested.
        if (targetVideo == null) {
            initialHeroFocusRequested.value = true
            return
        }
        if (episodesForSeason.isEmpty()) {
            initialHeroFocusRequested.value = true
            return
        }

        // The first pass passes false, so the resolver may not fall back to another season yet;
        // only the retry after the delay passes true.
        val firstStep = resolveReturnFocusStep(
            targetVideo.season,
            targetVideo.episode,
            selectedSeason,
            nextToWatch?.nextSeason,
            seasons,
            meta.videos,
            targetVideo.id,
            episodesForSeason,
            nextToWatch?.nextVideoId,
            lastReturnFocusRestoreId.value,
            false
        )
        applyReturnFocusStep(targetVideo, firstStep)
    }

    private suspend fun applyReturnFocusStep(targetVideo: Video, initialStep: ReturnFocusStep) {
        var step = initialStep
        // Give the season switch time to settle, then resolve again with season fallback allowed.
        if (step == ReturnFocusStep.WaitForSeasonAdvance) {
            delay(400)
            step = resolveReturnFocusStep(
                targetVideo.season,
                targetVideo.episode,
                selectedSeason,
                nextToWatch?.nextSeason,
                seasons,
                meta.videos,
                targetVideo.id,
                episodesForSeason,
                nextToWatch?.nextVideoId,
                lastReturnFocusRestoreId.value,
                true
            )
        }
        when (val resolvedStep = step) {
            is ReturnFocusStep.RestoreEpisode -> {
                // The restored id is stored so later resolver passes receive it as
                // lastReturnFocusRestoreId.
                lastReturnFocusRestoreId.value = resolvedStep.episodeId
                initialHeroFocusRequested.value = true
                // consumeRequest from the step decides whether the return request is consumed when
                // cleared.
                consumeReturnEpisodeFocusOnClear.value = resolvedStep.consumeRequest
                markEpisodeRestore(
                    lifecycleOwner,
                    restoreOnNextResume,
                    restoreFocusToken,
                    pendingRestoreType,
                    pendingRestoreEpisodeId,
                    pendingRestoreCastPersonId,
                    pendingRestoreMoreLikeItemId,
                    pendingRestoreCollectionItemId,
                    pendingRestoreCompanyId,
                    resolvedStep.episodeId,
                    false
                )
                // The token is incremented after markEpisodeRestore has been given it, so each
                // restore yields a new value, e.g. 3 becomes 4.
                restoreFocusToken.intValue = restoreFocusToken.intValue + 1
                if (seasons.isNotEmpty()) {
                    // Index 1 is scrolled to only when a season list exists; with no seasons the
                    // list position stays as it is.
                    listState.scrollToItem(1)
                }
            }
            is ReturnFocusStep.SelectSeason -> onSeasonSelected(resolvedStep.season)
            ReturnFocusStep.Idle -> Unit
            // A second WaitForSeasonAdvance after the retry does nothing, so there is at most one
            // delayed retry.
            ReturnFocusStep.WaitForSeasonAdvance -> Unit
        }
    }
}
