/*
 * Filters hero scene states from a flow into one MutableState. Repeated states and blank-titled
 * previews are dropped. A null preview is ignored while the list scrolls past a titled one, and
 * the last displayed backdrop overrides the incoming one.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class HeroSceneCollector(
    private val stableHeroSceneStateRef: MutableState<ModernHeroSceneState?>,
    private val verticalRowListState: LazyListState
) : FlowCollector<ModernHeroSceneState> {
    override suspend fun emit(state: ModernHeroSceneState) {
        if (stableHeroSceneStateRef.value == state) return
        if (state.preview?.title?.isBlank() == true) return

        val previous = stableHeroSceneStateRef.value
        // This keeps a titled hero visible during a scroll instead of blanking it.
        if (state.preview == null &&
            previous?.preview?.title?.isNotBlank() == true &&
            verticalRowListState.isScrollInProgress
        ) {
            return
        }

        // Keep the backdrop that is already on screen
        val cachedBackdrop = HeroBackdropState.lastDisplayedUrl
        // A null or blank cached URL lets the incoming backdrop through unchanged.
        val finalState = if (!cachedBackdrop.isNullOrBlank() && cachedBackdrop != state.heroBackdrop) {
            state.copy(heroBackdrop = cachedBackdrop)
        } else {
            state
        }
        stableHeroSceneStateRef.value = finalState
    }
}
