/*
 * Wraps a default BringIntoViewSpec so that focus-driven scrolling is suppressed while a shared
 * boolean state is true; otherwise the animation spec and scroll distance are delegated unchanged.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.runtime.State

internal class DetailPageBringIntoViewSpec(
    private val defaultBringIntoViewSpec: BringIntoViewSpec,
    private val detailFastScrollingState: State<Boolean>
) : BringIntoViewSpec {
    @Suppress("DEPRECATION")
    override val scrollAnimationSpec: AnimationSpec<Float> = defaultBringIntoViewSpec.scrollAnimationSpec

    override fun calculateScrollDistance(
        offset: Float,
        size: Float,
        containerSize: Float
    ): Float {
        // The state is read on each call, so a change applies to the next bring-into-view request.
        return if (detailFastScrollingState.value) {
            0f
        } else {
            defaultBringIntoViewSpec.calculateScrollDistance(offset, size, containerSize)
        }
    }
}
