package com.sysalin.tv.kinohub

import androidx.compose.foundation.gestures.BringIntoViewSpec

/**
 * Спек bringIntoView: прокручивает так, чтобы начало целевого элемента встало
 * на [titlePx] пикселей ниже верхнего края контейнера.
 */
internal class RowTopScrollSpec(private val titlePx: Float) : BringIntoViewSpec {
    /**
     * The item size is ignored. Example: offset 300, titlePx 48 scrolls 252, so the item starts 48
     * px below the top.
     */
    override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float = offset - titlePx
}
