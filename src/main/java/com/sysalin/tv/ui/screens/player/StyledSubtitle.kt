/*
 * Draws subtitle text with an optional custom font, a rounded background box, an outline and a
 * drop shadow, by measuring it with a TextMeasurer and painting the result on a Canvas.
 * rememberSubtitleTypeface loads a typeface from SubtitleFontStore off the main thread, and
 * rememberSubtitleFontFamily turns it into a FontFamily that StyledSubtitleText uses for
 * measuring. Span colors from the subtitle are dimmed by a brightness factor and the text alpha
 * before measuring. The outline is stroked first from a color-free layout, then the fill is
 * painted on top with the shadow. Padding, stroke, shadow and corner radius all scale with the
 * ratio of the text size to a 24 sp base.
 */
package com.sysalin.tv.ui.screens.player

import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.Constraints
import com.sysalin.tv.core.player.SubtitleFontStore
import com.sysalin.tv.data.local.SubtitleStyleSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reference size for the padding, shadow, outline and radius values; they are multiplied by
 * textSizePx / 24, so 48 px text gives a scale of 2 and padding of 20 by 10 px.
 */
const val SUBTITLE_BASE_TEXT_SP = 24f
private const val STYLED_SUBTITLE_PADDING_X = 10f
private const val STYLED_SUBTITLE_PADDING_Y = 5f

/**
 * True when the font is not "default", the background's alpha byte is nonzero, the shadow is on,
 * or the outline is on with a width other than 2; ushr 24 takes the top byte of the ARGB int, so
 * 0x80000000 yields 128.
 */
internal val SubtitleStyleSettings.usesStyledRenderer: Boolean
    get() = fontId != "default" ||
        (backgroundColor ushr 24) > 0 ||
        shadowEnabled ||
        (outlineEnabled && outlineWidth != 2)

@Composable
fun rememberSubtitleTypeface(fontId: String): Typeface? {
    val context = LocalContext.current
    val store = remember(context) { SubtitleFontStore.get(context) }
    // key(fontId) discards the produced state when the font changes, so the previous font's
    // typeface does not carry over.
    return key(fontId) {
        // Seeding with the cached typeface lets an already loaded font show in the first frame
        // instead of null.
        val cached = store.cachedTypeface(fontId)
        val typeface by produceState<Typeface?>(initialValue = cached, store) {
            // store.typeface runs on the IO dispatcher so that loading stays off the composition
            // thread.
            value = withContext(Dispatchers.IO) {
                store.typeface(fontId)
            }
        }
        typeface
    }
}

@Composable
internal fun rememberSubtitleFontFamily(fontId: String): FontFamily {
    val context = LocalContext.current
    val store = remember(context) { SubtitleFontStore.get(context) }
    val typeface = rememberSubtitleTypeface(fontId)
    // The typeface only signals that the font is ready: once it arrives, this recomputes and
    // builds the family from the store's font file, else falls back to a built-in family.
    return remember(fontId, typeface) {
        typeface?.let { typeface ->
            store.fontFile(fontId)?.let { file -> FontFamily(Font(file)) }
        } ?: builtInSubtitleFontFamily(fontId)
    }
}

/**
 * Only "serif" and "mono" map to platform families; every other id, including custom fonts not yet
 * loaded, uses Default.
 */
private fun builtInSubtitleFontFamily(fontId: String): FontFamily = when (fontId) {
    "serif" -> FontFamily.Serif
    "mono" -> FontFamily.Monospace
    else -> FontFamily.Default
}

@Composable
internal fun StyledSubtitleText(
    text: AnnotatedString,
    style: SubtitleStyleSettings,
    textSizePx: Float,
    fontFamily: FontFamily,
    modifier: Modifier = Modifier,
    horizontal: SubtitleHorizontalPosition = SubtitleHorizontalPosition.CENTER
) {
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current

    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        val scale = textSizePx / SUBTITLE_BASE_TEXT_SP
        val horizontalPadding = STYLED_SUBTITLE_PADDING_X * scale
        val verticalPadding = STYLED_SUBTITLE_PADDING_Y * scale
        // Width left for text after padding on both sides, never below 1; a 1000 px box at scale 2
        // gives 1000 - 40 = 960.
        val maxTextWidth = (
            constraints.maxWidth - (horizontalPadding * 2f)
        ).toInt().coerceAtLeast(1)
        val textConstraints = Constraints(maxWidth = maxTextWidth)

        // textSizePx is converted to sp through the density so that the measured glyphs come out
        // at exactly textSizePx pixels.
        val baseStyle = TextStyle(
            fontSize = with(density) { textSizePx.toSp() },
            fontWeight = if (style.bold) FontWeight.Bold else FontWeight.Normal,
            fontFamily = fontFamily,
            textAlign = when (horizontal) {
                SubtitleHorizontalPosition.START -> TextAlign.Left
                SubtitleHorizontalPosition.CENTER -> TextAlign.Center
                SubtitleHorizontalPosition.END -> TextAlign.Right
            },
            textDirection = TextDirection.ContentOrLtr
        )

        val defaultColor = Color(style.textColor)
        val defaultAlpha = defaultColor.alpha

        // Remembered per style and alpha so the color transform is not rebuilt on every
        // recomposition.
        val fillText = remember(style, defaultAlpha) {
            { color: Color -> subtitleFileColor(color, style.fileColorBrightness, defaultAlpha) }
        }
        val textLayout = textMeasurer.measure(
            text = text.mapColors(fillText),
            style = baseStyle,
            constraints = textConstraints
        )
        // File colors are dropped so the stroke is painted only in the outline color
        val outlineLayout = if (text.spanStyles.any { it.item.color != Color.Unspecified }) {
            textMeasurer.measure(
                text = text.mapColors(remember { { _: Color -> Color.Unspecified } }),
                style = baseStyle,
                constraints = textConstraints
            )
        } else {
            // With no explicit span colors, the fill layout already has no colors and can be
            // reused for the stroke.
            textLayout
        }

        // Left edge of the leftmost line; START placement subtracts it so that this line starts
        // exactly at the padding. Both edges fall back to 0 when there are no lines.
        val minLineLeft = (0 until textLayout.lineCount).minOfOrNull { i ->
            textLayout.getLineLeft(i)
        } ?: 0f
        val maxLineRight = (0 until textLayout.lineCount).maxOfOrNull { i ->
            textLayout.getLineRight(i)
        } ?: 0f
        // The widest line sets the background width, so the box hugs the text rather than spanning
        // the whole row.
        val maxLineWidth = (0 until textLayout.lineCount).maxOfOrNull { i ->
            textLayout.getLineRight(i) - textLayout.getLineLeft(i)
        } ?: 0f

        val totalHeight = textLayout.size.height.toFloat() + verticalPadding * 2f

        val outlineColor = Color(style.outlineColor)
        val shadowOffset = style.shadowSize * scale
        // Half of the scaled width; the stroke is drawn at twice this, centered on the glyph edge,
        // so only this half shows outside the fill. A width of 2 at scale 1 gives a 2 px stroke
        // with 1 px visible.
        val outlineWidthPx = style.outlineWidth * scale / 2f

        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(with(density) { totalHeight.toDp() })
                .semantics { this.text = text }
        ) {
            val bgWidth = maxLineWidth + horizontalPadding * 2f
            // The box and the text are placed by the same alignment; CENTER centers the whole
            // layout, while START and END use the outermost line edges plus the padding.
            val bgLeft = when (horizontal) {
                SubtitleHorizontalPosition.START -> 0f
                SubtitleHorizontalPosition.CENTER -> (size.width - bgWidth) / 2f
                SubtitleHorizontalPosition.END -> size.width - bgWidth
            }
            drawRoundRect(
                color = Color(style.backgroundColor),
                topLeft = Offset(bgLeft, 0f),
                size = Size(bgWidth, size.height),
                cornerRadius = CornerRadius(style.backgroundRadius * scale)
            )

            val textLeft = when (horizontal) {
                SubtitleHorizontalPosition.START -> {
                    horizontalPadding - minLineLeft
                }
                SubtitleHorizontalPosition.CENTER -> {
                    (size.width - textLayout.size.width.toFloat()) / 2f
                }
                SubtitleHorizontalPosition.END -> {
                    size.width - horizontalPadding - maxLineRight
                }
            }
            val textOffset = Offset(textLeft, verticalPadding)

            // The outline is painted before the fill so that the fill covers the inner half of the
            // stroke.
            if (style.outlineEnabled && outlineWidthPx > 0f) {
                // The outline alpha is multiplied by the text alpha, so translucent text gets an
                // equally faded outline.
                val strokeColor = outlineColor.copy(
                    alpha = outlineColor.alpha * defaultColor.alpha
                )
                drawText(
                    textLayoutResult = outlineLayout,
                    color = strokeColor,
                    topLeft = textOffset,
                    shadow = Shadow.None,
                    drawStyle = Stroke(
                        width = outlineWidthPx * 2f,
                        join = StrokeJoin.Round
                    )
                )
            }

            // shadowOpacity is a percentage; 50 with opaque text gives alpha 0.5, and the blur is
            // twice the offset. Only the fill pass receives the shadow.
            val shadow = if (style.shadowEnabled) {
                Shadow(
                    color = Color.Black.copy(
                        alpha = (style.shadowOpacity / 100f) * defaultColor.alpha
                    ),
                    offset = Offset(shadowOffset, shadowOffset),
                    blurRadius = shadowOffset * 2f
                )
            } else {
                Shadow.None
            }

            // Spans with their own color override defaultColor in this pass.
            drawText(
                textLayoutResult = textLayout,
                color = defaultColor,
                topLeft = textOffset,
                shadow = shadow,
                drawStyle = Fill
            )
        }
    }
}

/**
 * Multiplies RGB by brightness and alpha by the text alpha; pure red with brightness 0.5 and alpha
 * 0.8 becomes (0.5, 0, 0, 0.8).
 */
fun subtitleFileColor(color: Color, brightness: Float, textAlpha: Float): Color {
    return Color(
        red = color.red * brightness,
        green = color.green * brightness,
        blue = color.blue * brightness,
        alpha = color.alpha * textAlpha
    )
}

/**
 * Rebuilds the string with the same text and span ranges, passing only explicitly set colors
 * through transform. Only span styles are carried over.
 */
private fun AnnotatedString.mapColors(transform: (Color) -> Color): AnnotatedString {
    return buildAnnotatedString {
        append(text)
        spanStyles.forEach { range ->
            val color = range.item.color
            if (color == Color.Unspecified) {
                addStyle(range.item, range.start, range.end)
            } else {
                addStyle(
                    range.item.copy(color = transform(color)),
                    range.start,
                    range.end
                )
            }
        }
    }
}

/**
 * Same horizontal padding that StyledSubtitleText applies, so callers can line up with the box; 48
 * px text gives 20 px.
 */
fun styledSubtitlePaddingXPx(textSizePx: Float): Float =
    textSizePx * STYLED_SUBTITLE_PADDING_X / SUBTITLE_BASE_TEXT_SP
