package com.sysalin.tv.ui.util

import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke

/** Debug switch: when true, marked composables draw a border that changes colour on recomposition. */
val LocalRecompositionHighlighterEnabled = staticCompositionLocalOf { false }

private class RecompositionCounter { var count = 0L }

/**
 * Draws a border whose colour steps from green to red as the node recomposes more often.
 */
fun Modifier.recompositionHighlighter(): Modifier = composed {
    val counter = remember { RecompositionCounter() }
    counter.count++
    val count = counter.count
    drawWithContent {
        drawContent()
        val color = when {
            count < 2 -> Color.Green
            count < 10 -> Color.Yellow
            else -> Color.Red
        }
        drawRect(color = color.copy(alpha = 0.6f), style = Stroke(width = 3f))
    }
}
