/*
 * Draws compact badge marks for a stream's quality, HDR or Dolby Vision, audio languages and
 * release origin, and stacks them into summary blocks. KhAvailSummary converts availability with
 * toWatch and passes the result to KhWatchSummary; if there is no result, it shows a gold status
 * line instead. KhWatchSummary puts the quality and HDR row above a line of language flags, voice
 * name and version count. The fixed-height marks all take their height from markHeight and use the
 * same corner radii, so they line up in one row. The small flag shrinks fonts, sizes and corners,
 * and narrow moves the voice name onto its own line.
 */
package com.sysalin.tv.kinohub

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.sysalin.tv.kinohub.KinoHubStreamInfo.Quality
import com.sysalin.tv.kinohub.KinoHubStreamInfo.Release

@Composable
fun KhWatchMarks(w: KhWatch, small: Boolean = false) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        w.quality?.let { QualityMark(it, small) }
        // Dolby Vision takes precedence over HDR: when dv is set, the HDR outline is not drawn
        // even if hdr is also true.
        if (w.dv) DolbyMark(KhLabels.vision(), small)
        else if (w.hdr) TextMark("HDR", small, Color.White, Color.White, 1.25.dp)
    }
}

@Composable
fun KhWatchSummary(w: KhWatch, small: Boolean = false, modifier: Modifier = Modifier, narrow: Boolean = false) {
    Column(verticalArrangement = Arrangement.spacedBy(if (small) 5.dp else 8.dp), horizontalAlignment = Alignment.Start, modifier = modifier) {
        KhWatchMarks(w, small)
        // Only Russian and Ukrainian codes become flags, with duplicates dropped and Russian
        // first, so [uk, en, ru, uk] becomes [ru, uk].
        val localized = w.langs.filter { it == "ru" || it == "uk" }.distinct().sortedBy { if (it == "ru") 0 else 1 }
        // A count of zero or below gives null, so no version label is drawn.
        val versions = KinoHubStreamLabels.versions(w.count).takeIf { w.count > 0 }
        // In narrow mode, flags and the count share a row and the voice gets its own text of up to
        // two lines, with quoted names kept unbroken by khKeepQuoted.
        if (narrow) {
            if (localized.isNotEmpty() || versions != null) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    localized.forEach { LangMark(it, small = true) }
                    versions?.let { Text(it, color = KhDesign.Text3, fontSize = 14.sp, maxLines = 1) }
                }
            }
            w.voice?.let {
                Text(
                    text = khKeepQuoted(it),
                    color = KhDesign.Text2,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 19.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
        } else if (localized.isNotEmpty() || w.voice != null || versions != null) {
            // Wide mode puts everything on one row. weight with fill = false lets the voice take
            // only the space it needs, and it is the part that gets ellipsized when the row runs
            // short.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                localized.forEach { LangMark(it, small = true) }
                w.voice?.let {
                    Text(it, modifier = Modifier.weight(1f, fill = false), color = KhDesign.Text2, fontSize = if (small) 12.sp else 14.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                versions?.let { Text(it, color = KhDesign.Text3, fontSize = if (small) 12.sp else 14.sp, maxLines = 1) }
            }
        }
    }
}

@Composable
fun KhAvailSummary(a: KinoHubAvail, small: Boolean = false, modifier: Modifier = Modifier, narrow: Boolean = false) {
    // A null watch means there is nothing to summarize, so the status text below replaces the
    // marks.
    val w = a.toWatch()
    if (w != null) KhWatchSummary(w, small, modifier, narrow)
    else {
        // Messages are checked in order: cam-only first, then zero versions, and otherwise
        // versions exist but none qualified. pick gets each message in Russian, Ukrainian and
        // English.
        val status = if (a.camOnly) KinoHubStreamLabels.pick("Пока только запись из кинотеатра", "Поки лише запис із кінотеатру", "Cam recordings only so far")
        else if (a.count == 0) KinoHubStreamLabels.noVersionsTitle()
        else KinoHubStreamLabels.pick("Пока нет русской и украинской озвучки", "Поки немає української та російської озвучки", "No version with RU or UA audio")
        Text(status, modifier = modifier, color = KhDesign.Gold, fontSize = if (small) 13.sp else 15.sp, fontWeight = FontWeight.Medium)
    }
}

@Composable
fun KhQualityMark(q: Quality) {
    // The translucent black backing gives the small quality mark its own contrast against whatever
    // it sits on.
    Box(modifier = Modifier.background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(4.dp))) {
        QualityMark(q, small = true)
    }
}

@Composable
fun QualityMark(q: Quality, small: Boolean) {
    when (q) {
        // 4K is a filled white chip rather than an outline, and the Ultra HD caption beside it is
        // left out in the small size.
        Quality.UHD -> Row(
            modifier = Modifier
                .height(markHeight(small))
                .background(Color.White, RoundedCornerShape(if (small) 4.dp else 5.dp))
                .padding(start = 7.dp, end = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(3.5.dp),
        ) {
            Text("4K", color = Color.Black, fontSize = if (small) 13.5.sp else 16.5.sp, fontWeight = FontWeight.Black, letterSpacing = (-0.3).sp)
            if (!small) Text(KhLabels.ultraHd(), color = Color.Black, fontSize = 7.5.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 8.sp)
        }
        // QHD has no label of its own and shows as FULL HD, with a 1.25 dp outline instead of the
        // default 1 dp.
        Quality.QHD, Quality.FHD -> TextMark("FULL HD", small, Color.White, Color.White, 1.25.dp)
        Quality.HD -> TextMark("HD", small, Color(0xFFE4E4EA), Color(0xFFA9A9B2))
        Quality.SD -> TextMark("SD", small, KhDesign.Text3, KhDesign.Text3)
    }
}

@Composable
fun OriginMark(r: Release, small: Boolean) {
    val text = KinoHubStreamLabels.release(r).uppercase()
    // White is used for REMUX and BLURAY, grey for BDRIP, WEBDL and BLURAY_SOURCE, amber for CAM,
    // and the muted Text3 color for every other release.
    when (r) {
        Release.REMUX, Release.BLURAY -> TextMark(text, small, Color.White, Color.White)
        Release.BDRIP, Release.WEBDL, Release.BLURAY_SOURCE -> TextMark(text, small, Color(0xFFE4E4EA), Color(0xFFA9A9B2))
        Release.CAM -> TextMark(text, small, Color(0xFFFFA826), Color(0xFFFFA826))
        else -> TextMark(text, small, KhDesign.Text3, KhDesign.Text3)
    }
}

@Composable
fun TextMark(text: String, small: Boolean, color: Color, line: Color, width: Dp = 1.dp) {
    val shape = RoundedCornerShape(if (small) 4.dp else 5.dp)
    // Height is fixed and padding is horizontal only, so the badge width follows the text;
    // maxLines = 1 stops a long label from wrapping inside that height.
    Box(modifier = Modifier.height(markHeight(small)).border(width, line, shape).padding(horizontal = 6.dp), contentAlignment = Alignment.Center) {
        Text(text, color = color, fontSize = if (small) 9.5.sp else 11.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.4.sp, maxLines = 1)
    }
}

@Composable
fun DolbyMark(word: String, small: Boolean) {
    val shape = RoundedCornerShape(if (small) 4.dp else 5.dp)
    Row(
        modifier = Modifier.height(markHeight(small)).background(Color.Black, shape).border(0.75.dp, Color.White.copy(alpha = 0.55f), shape).padding(start = 5.dp, end = 6.5.dp),
        horizontalArrangement = Arrangement.spacedBy(4.5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Canvas(modifier = Modifier.size(width = if (small) 14.dp else 17.dp, height = if (small) 9.5.dp else 11.5.dp)) {
            val w = size.width
            val h = size.height
            // The two flat edges sit 6% of the width away from the center. In the large size, w =
            // 17 and h = 11.5 in dp terms, so cx = 8.5 − 1.02 = 7.48 and the right edge is at
            // 9.52, leaving a gap of about 2 dp. Each arc starts at 270° (the top) and sweeps
            // 180°, bulging left for the left half and right for the right half.
            val cx = w / 2f - w * 0.06f
            val left = Path().apply { moveTo(cx, 0f); lineTo(h / 2f, 0f); arcTo(Rect(0f, 0f, h, h), 270f, -180f, false); lineTo(cx, h); close() }
            val right = Path().apply { moveTo(w - cx, 0f); lineTo(w - h / 2f, 0f); arcTo(Rect(w - h, 0f, w, h), 270f, 180f, false); lineTo(w - cx, h); close() }
            drawPath(left, Color.White)
            drawPath(right, Color.White)
        }
        // The tight line heights keep the two-line wordmark inside the fixed mark height.
        Column(verticalArrangement = Arrangement.spacedBy(0.dp)) {
            Text("DOLBY", color = Color.White, fontSize = if (small) 5.5.sp else 7.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.8.sp, lineHeight = if (small) 6.sp else 7.5.sp)
            Text(word, color = Color.White, fontSize = if (small) 8.5.sp else 10.5.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.6.sp, lineHeight = if (small) 9.sp else 11.sp)
        }
    }
}

@Composable
fun LangMark(code: String, small: Boolean) {
    // Only the code uk gets the flag and the UA label; any other code shows its first two letters
    // in upper case, so ru becomes RU.
    val ua = code == "uk"
    Row(
        modifier = Modifier.height(markHeight(small)).background(Color.White.copy(alpha = 0.16f), RoundedCornerShape(if (small) 4.dp else 5.dp)).padding(start = if (ua) 5.dp else 6.dp, end = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (ua) Box(
            modifier = Modifier
                .size(width = if (small) 11.dp else 13.dp, height = if (small) 8.dp else 9.5.dp)
                .background(Brush.verticalGradient(0f to KhMarkColors.UaBlue, 0.5f to KhMarkColors.UaBlue, 0.5f to KhMarkColors.UaYellow, 1f to KhMarkColors.UaYellow), RoundedCornerShape(1.5.dp)),
        )
        Text(if (ua) "UA" else code.take(2).uppercase(), color = Color.White, fontSize = if (small) 9.5.sp else 11.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.6.sp)
    }
}

// Keeps «quoted» parts on one line: spaces and hyphens inside become non-breaking.
fun khKeepQuoted(text: String): String =
    Regex("«[^»]*»").replace(text) {
        // Only complete «…» pairs match, so a lone « with no closing » leaves the text unchanged.
        // U+2011 is the non-breaking hyphen.
        it.value.replace(' ', '\u00A0').replace('-', '\u2011')
    }

/**
 * The 4K chip, text marks, the Dolby mark and language marks all read this height, so they line up
 * when placed side by side.
 */
fun markHeight(small: Boolean): Dp = if (small) 21.dp else 26.dp
