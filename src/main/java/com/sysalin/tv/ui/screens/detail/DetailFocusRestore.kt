package com.sysalin.tv.ui.screens.detail

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.Video
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The tabs of the people section under the episodes. */
enum class PeopleSectionTab {
    CAST,
    COLLECTION,
    MORE_LIKE_THIS,
}

/** The episode the page was left from (e.g. to play it), to focus again on return. */
data class DetailReturnEpisodeFocusRequest(
    val season: Int?,
    val episode: Int?,
)

/** What returning to the page does next for the episode it was left from. */
sealed class ReturnFocusStep {
    /** The season is about to change: wait, then resolve again. */
    data object WaitForSeasonAdvance : ReturnFocusStep()

    /** Nothing (more) to restore. */
    data object Idle : ReturnFocusStep()

    /** Focus the episode; [consumeRequest] drops the return request once it is focused. */
    data class RestoreEpisode(val episodeId: String, val consumeRequest: Boolean) : ReturnFocusStep()

    /** Show [season] first; the episode is restored once its season is shown. */
    data class SelectSeason(val season: Int) : ReturnFocusStep()
}

/** The episode of [meta] the request names, or null. */
internal fun resolveDetailReturnEpisodeFocusTarget(meta: Meta, request: DetailReturnEpisodeFocusRequest): Video? {
    val season = request.season ?: return null
    val episode = request.episode ?: return null
    return meta.videos.firstOrNull { it.season == season && it.episode == episode }
}

/**
 * The next step towards focusing [targetVideoId]: restore it when its season is shown, else select
 * its season. An episode restored already ([lastRestoredId]) is left alone. Without
 * [allowSeasonFallback] a shown season that lacks the episode is waited on (its episodes may still
 * be coming); with it, the restore gives up.
 */
internal fun resolveReturnFocusStep(
    targetSeason: Int?,
    targetEpisode: Int?,
    selectedSeason: Int,
    nextSeason: Int?,
    seasons: List<Int>,
    videos: List<Video>,
    targetVideoId: String,
    episodesForSeason: List<Video>,
    nextVideoId: String?,
    lastRestoredId: String?,
    allowSeasonFallback: Boolean,
): ReturnFocusStep {
    if (targetSeason == null || targetEpisode == null) return ReturnFocusStep.Idle
    if (targetVideoId == lastRestoredId || videos.none { it.id == targetVideoId }) return ReturnFocusStep.Idle
    if (targetSeason == selectedSeason) {
        return when {
            episodesForSeason.any { it.id == targetVideoId } ->
                ReturnFocusStep.RestoreEpisode(targetVideoId, consumeRequest = true)
            allowSeasonFallback -> ReturnFocusStep.Idle
            else -> ReturnFocusStep.WaitForSeasonAdvance
        }
    }
    return if (targetSeason in seasons) ReturnFocusStep.SelectSeason(targetSeason) else ReturnFocusStep.Idle
}

/** Clears every pending target; the caller then sets the one it restores. */
private fun clearPendingTargets(
    pendingRestoreType: MutableState<RestoreTarget?>,
    pendingRestoreEpisodeId: MutableState<String?>,
    pendingRestoreCastPersonId: MutableState<Int?>,
    pendingRestoreMoreLikeItemId: MutableState<String?>,
    pendingRestoreCollectionItemId: MutableState<String?>,
    pendingRestoreCompanyId: MutableState<Int?>,
) {
    pendingRestoreType.value = null
    pendingRestoreEpisodeId.value = null
    pendingRestoreCastPersonId.value = null
    pendingRestoreMoreLikeItemId.value = null
    pendingRestoreCollectionItemId.value = null
    pendingRestoreCompanyId.value = null
}

/** A page that is not resumed (a child or the player is on top) restores when it resumes. */
private fun restoreWhenResumed(lifecycleOwner: LifecycleOwner, restoreOnNextResume: MutableState<Boolean>) {
    restoreOnNextResume.value = !lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
}

/** Makes episode [episodeId] the restore target; [bumpToken] also signals it at once. */
internal fun markEpisodeRestore(
    lifecycleOwner: LifecycleOwner,
    restoreOnNextResume: MutableState<Boolean>,
    restoreFocusToken: MutableIntState,
    pendingRestoreType: MutableState<RestoreTarget?>,
    pendingRestoreEpisodeId: MutableState<String?>,
    pendingRestoreCastPersonId: MutableState<Int?>,
    pendingRestoreMoreLikeItemId: MutableState<String?>,
    pendingRestoreCollectionItemId: MutableState<String?>,
    pendingRestoreCompanyId: MutableState<Int?>,
    episodeId: String,
    bumpToken: Boolean,
) {
    clearPendingTargets(
        pendingRestoreType, pendingRestoreEpisodeId, pendingRestoreCastPersonId,
        pendingRestoreMoreLikeItemId, pendingRestoreCollectionItemId, pendingRestoreCompanyId,
    )
    pendingRestoreType.value = RestoreTarget.EPISODE
    pendingRestoreEpisodeId.value = episodeId
    restoreWhenResumed(lifecycleOwner, restoreOnNextResume)
    if (bumpToken) restoreFocusToken.intValue += 1
}

/** Makes the hero's play button the restore target (no pending target stands for the hero). */
internal fun markHeroRestore(
    lifecycleOwner: LifecycleOwner,
    restoreOnNextResume: MutableState<Boolean>,
    pendingRestoreType: MutableState<RestoreTarget?>,
    pendingRestoreEpisodeId: MutableState<String?>,
    pendingRestoreCastPersonId: MutableState<Int?>,
    pendingRestoreMoreLikeItemId: MutableState<String?>,
    pendingRestoreCollectionItemId: MutableState<String?>,
    pendingRestoreCompanyId: MutableState<Int?>,
) {
    clearPendingTargets(
        pendingRestoreType, pendingRestoreEpisodeId, pendingRestoreCastPersonId,
        pendingRestoreMoreLikeItemId, pendingRestoreCollectionItemId, pendingRestoreCompanyId,
    )
    restoreWhenResumed(lifecycleOwner, restoreOnNextResume)
}

/** Records the page's scroll and the genre chip [genreIndex], to come back to from the genre page. */
internal fun markGenreRestore(
    lifecycleOwner: LifecycleOwner,
    listState: LazyListState,
    savedRestoreScrollIndex: MutableIntState,
    savedRestoreScrollOffset: MutableIntState,
    restoreOnNextResume: MutableState<Boolean>,
    restoreFocusToken: MutableIntState,
    pendingRestoreType: MutableState<RestoreTarget?>,
    pendingRestoreEpisodeId: MutableState<String?>,
    pendingRestoreCastPersonId: MutableState<Int?>,
    pendingRestoreMoreLikeItemId: MutableState<String?>,
    pendingRestoreCollectionItemId: MutableState<String?>,
    pendingRestoreCompanyId: MutableState<Int?>,
    pendingRestoreGenreIndex: MutableIntState,
    genreIndex: Int,
) {
    clearPendingTargets(
        pendingRestoreType, pendingRestoreEpisodeId, pendingRestoreCastPersonId,
        pendingRestoreMoreLikeItemId, pendingRestoreCollectionItemId, pendingRestoreCompanyId,
    )
    savedRestoreScrollIndex.intValue = listState.firstVisibleItemIndex
    savedRestoreScrollOffset.intValue = listState.firstVisibleItemScrollOffset
    pendingRestoreGenreIndex.intValue = genreIndex
    // The genre page is opened right after this, so the restore waits for the return.
    restoreOnNextResume.value = true

}

/**
 * After a child screen or overlay closed: scrolls back to the saved position and signals the
 * pending target (the company row has its own token) so its item takes focus.
 */
internal fun launchPendingFocusRestore(
    childOverlayVisible: Boolean,
    scope: CoroutineScope,
    restoreOnNextResume: MutableState<Boolean>,
    pendingRestoreType: MutableState<RestoreTarget?>,
    savedRestoreScrollIndex: MutableIntState,
    savedRestoreScrollOffset: MutableIntState,
    listState: LazyListState,
    companyRestoreToken: MutableIntState,
    restoreFocusToken: MutableIntState,
) {
    if (childOverlayVisible || !restoreOnNextResume.value) return
    restoreOnNextResume.value = false
    scope.launch {
        if (savedRestoreScrollIndex.intValue > 0 || savedRestoreScrollOffset.intValue > 0) {
            listState.scrollToItem(savedRestoreScrollIndex.intValue, savedRestoreScrollOffset.intValue)
        }
        if (pendingRestoreType.value == null) companyRestoreToken.intValue += 1
        restoreFocusToken.intValue += 1
    }
}
