/*
 * Modifier element for the glow. It creates a CardGlowNode and, on change, passes the shape, blur
 * radius and color to the node's update so the shadow paint is rebuilt.
 */
package com.sysalin.tv.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.node.ModifierNodeElement

internal data class CardGlowElement(
    val shape: Shape,
    val glowBlurRadiusPx: Float,
    val color: Color,
) : ModifierNodeElement<CardGlowNode>() {

    override fun create(): CardGlowNode = CardGlowNode(shape, glowBlurRadiusPx, color)

    override fun update(node: CardGlowNode) {
        node.update(shape, glowBlurRadiusPx, color)
    }
}
