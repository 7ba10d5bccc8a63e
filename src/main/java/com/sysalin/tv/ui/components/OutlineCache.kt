/*
 * Holds a single remembered Outline built from a Shape. It returns that Outline again only while
 * the shape, size, layout direction and density all compare equal to those of the last build. Any
 * difference stores the new inputs and replaces the Outline with a fresh createOutline result.
 */
package com.sysalin.tv.ui.components

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

internal class OutlineCache {
    private var shape: Shape? = null
    private var size: Size = Size.Unspecified
    private var layoutDirection: LayoutDirection? = null
    private var density: Density? = null
    private var outline: Outline? = null

    fun get(
        shape: Shape,
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        // The null check makes the first call always build, whatever the stored inputs hold.
        val cachedOutline = outline
        return if (cachedOutline != null &&
            shape == this.shape &&
            size == this.size &&
            layoutDirection == this.layoutDirection &&
            density == this.density
        ) {
            cachedOutline
        } else {
            this.shape = shape
            this.size = size
            this.layoutDirection = layoutDirection
            this.density = density

            shape.createOutline(size, layoutDirection, density).also {
                outline = it
            }
        }
    }
}
