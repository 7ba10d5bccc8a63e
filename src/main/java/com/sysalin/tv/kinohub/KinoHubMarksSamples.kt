package com.sysalin.tv.kinohub

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

// Sample marks for the marks gallery (KhMarksGallery): each shows one family of marks with fixed data.

/** Card badge of a title: new, soon, new episode, new season. */
@Composable
internal fun BadgePill(badge: Badge, small: Boolean = false) {
    val text = when (badge) {
        Badge.NEW -> KinoHubStreamLabels.pick("Новинка", "Новинка", "New")
        Badge.SOON -> KinoHubStreamLabels.pick("Скоро", "Незабаром", "Soon")
        Badge.NEW_EPISODE -> KinoHubStreamLabels.pick("Новая серия", "Нова серія", "New episode")
        Badge.NEW_SEASON -> KinoHubStreamLabels.pick("Новый сезон", "Новий сезон", "New season")
    }
    val fill = if (badge == Badge.SOON) Color.White.copy(alpha = 0.16f) else KhDesign.Gold
    val ink = if (badge == Badge.SOON) Color.White else Color.Black
    Text(
        text,
        modifier = Modifier.background(fill, RoundedCornerShape(if (small) 4.dp else 5.dp))
            .padding(horizontal = 7.dp, vertical = 2.dp),
        color = ink,
        fontSize = if (small) 10.sp else 12.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
    )
}

@Composable
fun KhStatusReminder() {
    Badge.entries.forEach { BadgePill(it) }
}

@Composable
fun KhQualityPillStack() {
    KinoHubStreamInfo.Quality.entries.filter { it != KinoHubStreamInfo.Quality.QHD }
        .forEach { QualityMark(it, small = false) }
}

@Composable
fun KhQualitySpecRow() {
    DolbyMark(KhLabels.vision(), small = false)
    DolbyMark(KhLabels.atmos(), small = false)
    TextMark("HDR10+", false, Color.White, Color.White, 1.25.dp)
    TextMark("HDR10", false, Color.White, Color.White, 1.25.dp)
}

@Composable
fun KhLangPill() {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        LangMark("ru", small = false)
        LangMark("uk", small = false)
        LangMark("ru", small = true)
        LangMark("uk", small = true)
    }
}

@Composable
fun KhWatchModeByPrefs() {
    KhWatchSummary(KhWatch(KinoHubStreamInfo.Quality.UHD, dv = true, hdr = false, langs = listOf("ru", "uk"), voice = "Дубляж «Пифагор»", count = 37))
    KhWatchSummary(KhWatch(KinoHubStreamInfo.Quality.FHD, dv = false, hdr = true, langs = listOf("uk"), voice = "Многоголосый «LostFilm»", count = 5))
}

@Composable
fun KhNoVersion() {
    KhAvailSummary(KinoHubAvail(3, KinoHubStreamInfo.Quality.UHD, null, 0, false, false, null, null, true, 0L))
    KhAvailSummary(KinoHubAvail(8, KinoHubStreamInfo.Quality.UHD, null, 0, false, false, null, null, false, 0L))
}
