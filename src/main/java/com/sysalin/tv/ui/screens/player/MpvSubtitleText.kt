package com.sysalin.tv.ui.screens.player

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle

/**
 * Converts mpv subtitle text carrying ASS override tags into styled blocks:
 * every non-empty line becomes one [AnnotatedString] with its inline overrides
 * baked into spans, plus the cue's on-screen position taken from its \anN
 * alignment (numpad 2, bottom center, when none is given).
 */
internal fun parseMpvSubtitleText(text: String): StyledSubtitleCues {
    // Each trimmed, non-empty line becomes its own block, so one cue can hold several blocks, each
    // with its own alignment.
    val blocks = text.split('\n')
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .map { line ->
            val tag = assOverrideBlock.findAll(line)
                .flatMap { assAlignment.findAll(it.value) }
                .lastOrNull()
            // The regex admits only a single digit 1-9, so toInt cannot fail.
            val alignment = tag?.groupValues?.get(1)?.toInt() ?: 2
            StyledSubtitleBlock(
                text = line.toAnnotatedEvent(),
                vertical = when (alignment) {
                    in 7..9 -> SubtitleVerticalPosition.TOP
                    in 4..6 -> SubtitleVerticalPosition.MIDDLE
                    else -> SubtitleVerticalPosition.BOTTOM
                },
                horizontal = when (alignment % 3) {
                    // Numpad columns: 3, 6 and 9 give 0; 1, 4 and 7 give 1; 2, 5 and 8 fall to
                    // CENTER.
                    0 -> SubtitleHorizontalPosition.END
                    1 -> SubtitleHorizontalPosition.START
                    else -> SubtitleHorizontalPosition.CENTER
                },
            )
        }
    return StyledSubtitleCues(blocks)
}

private val assOverrideBlock = Regex("""\{[^}]*\}""")

// Numpad alignment (\anN); only its LAST occurrence in a line counts, across
// all override blocks of that line.
private val assAlignment = Regex("""\\an([1-9])(?!\d)""")

// Inline tags mapped to span styles: \i, \b and \u (a "0" argument turns them
// off), \c / \1c with an &HBBGGRR& color (a tagless \c / \1c resets the color
// only), and \r, which resets all of them. Other tags are ignored.
private val assStyleTag =
    Regex("""\\(?:([ibu])(\d*)(?![a-z])|(1?c)(?:&H([0-9A-Fa-f]{1,8})&?|(?![a-z]))|r(?![a-z]))""")

private fun String.toAnnotatedEvent(): AnnotatedString {
    return buildAnnotatedString {
        var italic = false
        var bold = false
        var underline = false
        var bgColor: Color? = null

        // \N and \n become line breaks and \h a non-breaking space.
        fun appendPlain(part: String) {
            val plain = part
                .replace("\\N", "\n")
                .replace("\\n", "\n")
                .replace("\\h", "\u00A0")
            // Empty text between adjacent override blocks adds nothing.
            if (plain.isEmpty()) return
            // One style scope per plain segment.
            if (italic || bold || underline || bgColor != null) {
                // The \c color goes into SpanStyle.color, the text color; Unspecified keeps the
                // inherited color.
                withStyle(
                    SpanStyle(
                        color = bgColor ?: Color.Unspecified,
                        fontStyle = if (italic) FontStyle.Italic else null,
                        fontWeight = if (bold) FontWeight.Bold else null,
                        textDecoration = if (underline) TextDecoration.Underline else null,
                    ),
                ) { append(plain) }
            } else {
                append(plain)
            }
        }

        // Marks where the plain text after the last consumed override block starts.
        var cursor = 0
        assOverrideBlock.findAll(this@toAnnotatedEvent).forEach { match ->
            appendPlain(this@toAnnotatedEvent.substring(cursor, match.range.first))
            // Tags apply in order within a block — a reset resets whatever
            // preceded it in the same block.
            assStyleTag.findAll(match.value).forEach { t ->
                val (byte, tagged, color, rgb) = t.destructured
                // \r fills no group, so it falls to the reset branch.
                when {
                    byte.isNotEmpty() -> {
                        // Only an explicit "0" turns a style off, so \b700 and a bare \i both turn
                        // it on.
                        val on = tagged != "0"
                        when (byte) {
                            "i" -> italic = on
                            "b" -> bold = on
                            "u" -> underline = on
                        }
                    }
                    color.isNotEmpty() -> bgColor = if (rgb.isNotEmpty()) assBgrColor(rgb) else null
                    else -> {
                        italic = false
                        bold = false
                        underline = false
                        bgColor = null
                    }
                }
            }
            cursor = match.range.last + 1
        }
        // Covers the text after the last block, or the whole line when there are no blocks.
        appendPlain(this@toAnnotatedEvent.substring(cursor))
    }
}

// &HBBGGRR& → Compose Color (ASS BGR byte order).
private fun assBgrColor(hex: String): Color {
    // "0000FF" gives v = 0xFF, so red = 255. takeLast(6) drops an alpha byte, and a short value is
    // padded with leading zeros.
    val v = hex.takeLast(6).padStart(6, '0').toInt(16)
    return Color(red = v and 0xFF, green = v shr 8 and 0xFF, blue = v shr 16 and 0xFF)
}
