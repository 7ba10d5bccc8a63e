/*
 * Applies preview updates from a flow to one MutableState: a non-null preview is set unless
 * clearing is flagged, and the clear flag sets it to null.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class HeroTitleCollector(
    private val stablePreview: MutableState<HeroPreview?>
) : FlowCollector<Pair<HeroPreview?, Boolean>> {
    override suspend fun emit(value: Pair<HeroPreview?, Boolean>) {
        val (newPreview, shouldClear) = value
        if (!shouldClear && newPreview != null) {
            if (stablePreview.value != newPreview) stablePreview.value = newPreview
        } else if (shouldClear) {
            if (stablePreview.value != null) stablePreview.value = null
        }
    }
}
