package com.sysalin.tv.kinohub

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

// Sample marks for the marks gallery (KhMarksGallery): each shows one family of marks with fixed data
// (the gallery's own samples, ComposableSingletonsKinoHubMarksGallery, where it has them).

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
fun KhStatusReminder() = ComposableSingletonsKinoHubMarksGallery.badgePills()

@Composable
fun KhQualityPillStack() = ComposableSingletonsKinoHubMarksGallery.qualityMarks()

@Composable
fun KhQualitySpecRow() = ComposableSingletonsKinoHubMarksGallery.dolbyHdrMarks()

/** Where a version's picture comes from: one mark of each tone (disc, web-dl, other, cam recording). */
@Composable
fun KhOriginPills() = listOf(KinoHubStreamInfo.Release.REMUX, KinoHubStreamInfo.Release.WEBDL, KinoHubStreamInfo.Release.WEB, KinoHubStreamInfo.Release.CAM)
    .forEach { OriginMark(it, small = false) }

@Composable
fun KhLangPill() = ComposableSingletonsKinoHubMarksGallery.langMarks()

@Composable
fun KhWatchModeByPrefs() = ComposableSingletonsKinoHubMarksGallery.watchSummaries()

@Composable
fun KhNoVersion() = ComposableSingletonsKinoHubMarksGallery.availSummaries()

/** The genre filter's chips with three sample genres. */
@Composable
fun KhGenreChips() = ComposableSingletonsKinoHubMarksGallery.genreChips()
