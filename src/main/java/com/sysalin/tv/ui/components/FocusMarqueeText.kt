package com.sysalin.tv.ui.components

import androidx.compose.foundation.basicMarquee
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.sysalin.tv.ui.util.contentLayoutDirection

// Number of marquee cycles run while the text is focused.
internal const val MarqueeIterations = 3
/**
 * Scroll speed in dp per second.
 */
private val MarqueeVelocity = 45.dp

// Single-line text that scrolls with a marquee only while focused and is ellipsized otherwise.
//
// When the direction derived from the text's content differs from the ambient layout direction,
// that content direction is provided for both the focused and the resting state, so the text is
// laid out the same way whether it scrolls or not.
@Composable
fun FocusMarqueeText(
    text: String,
    focused: Boolean,
    style: TextStyle,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    textAlign: TextAlign? = null,
) {
    val ambient = LocalLayoutDirection.current
    // Keyed on text, so the direction is worked out again only when the string changes.
    val contentDirection = remember(text) { contentLayoutDirection(text) }
    val marquee = if (focused) {
        modifier.basicMarquee(iterations = MarqueeIterations, velocity = MarqueeVelocity)
    } else {
        modifier
    }
    // Clip while focused, because an ellipsis would be drawn into the scrolling line and cut off
    // the text the marquee is meant to reveal.
    val overflow = if (focused) TextOverflow.Clip else TextOverflow.Ellipsis
    val render = @Composable {
        Text(
            text = text,
            modifier = marquee,
            color = color,
            textAlign = textAlign,
            overflow = overflow,
            softWrap = false,
            maxLines = 1,
            style = style,
        )
    }
    // A provider is added only when the directions differ, so matching text leaves the ambient
    // direction untouched.
    if (contentDirection != ambient) {
        CompositionLocalProvider(LocalLayoutDirection provides contentDirection) { render() }
    } else {
        render()
    }
}
