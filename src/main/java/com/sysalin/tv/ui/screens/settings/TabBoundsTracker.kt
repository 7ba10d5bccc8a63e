/*
 * Given a tab's layout coordinates, stores the tab's bounding box relative to the top bar in
 * focusedTabBounds. Nothing is stored until the top bar's coordinates are known.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates

internal class TabBoundsTracker(
    private val topBarCoordinates: MutableState<LayoutCoordinates?>,
    private val focusedTabBounds: MutableState<Rect?>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        val top = topBarCoordinates.value ?: return
        // Passing false asks for the unclipped bounds rather than only the part inside ancestor
        // clips.
        focusedTabBounds.value = top.localBoundingBoxOf(coordinates, false)
    }
}
