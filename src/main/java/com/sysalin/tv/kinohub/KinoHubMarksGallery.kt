/*
 * Renders a full-screen dark showcase of KinoHub mark composables, one per row beside a label.
 * KhMarksGallery stacks a title and the GalleryRow calls in a Column, and GalleryRow gives every
 * label the same fixed width so the marks line up in a second column.
 */
package com.sysalin.tv.kinohub

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row

/**
 * Display order follows the order of the GalleryRow calls below, top to bottom. Every mark is
 * called with no arguments, so each row shows whatever that composable draws on its own.
 */
@Composable
fun KhMarksGallery() {
    Column(
        Modifier.fillMaxSize().background(Color(0xFF0B0B0D))
            .padding(start = 72.dp, end = 72.dp, top = 48.dp),
        verticalArrangement = Arrangement.spacedBy(26.dp),
    ) {
        Text(
            "Знаки КіноХаба",
            color = Color.White,
            fontSize = 30.sp,
            fontWeight = FontWeight.Bold,
        )
        GalleryRow("Статус по дате", { KhStatusReminder() })
        GalleryRow("Качество", { KhQualityPillStack() })
        GalleryRow("Картинка и звук", { KhQualitySpecRow() })
        GalleryRow("Откуда видео", { KhOriginPills() })
        GalleryRow("Язык", { KhLangPill() })
        GalleryRow("Как смотреть", { KhWatchModeByPrefs() })
        GalleryRow("Нет версии", { KhNoVersion() })
        GalleryRow("Жанры", { KhGenreChips() })
    }
}

/**
 * The label width is fixed rather than measured, so a label wider than 190dp wraps while the mark
 * column stays aligned across rows.
 */
@Composable
private fun GalleryRow(label: String, content: @Composable () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            label,
            color = KhDesign.Text3,
            fontSize = 15.sp,
            modifier = Modifier.width(190.dp),
        )
        // This inner Row places marks 14dp apart when one content lambda emits several of them; a
        // single mark gets no extra spacing.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) { content() }
    }
}
