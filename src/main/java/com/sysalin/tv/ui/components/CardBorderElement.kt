/*
 * Modifier element that builds a CardBorderNode and, when its shape or border changes, copies the
 * new values into the existing node rather than creating a new one.
 */
package com.sysalin.tv.ui.components

import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.node.ModifierNodeElement
import androidx.tv.material3.Border

internal data class CardBorderElement(
    val shape: Shape,
    val border: Border,
) : ModifierNodeElement<CardBorderNode>() {

    override fun create(): CardBorderNode = CardBorderNode(shape, border)

    override fun update(node: CardBorderNode) {
        node.shape = shape
        node.border = border
    }
}
