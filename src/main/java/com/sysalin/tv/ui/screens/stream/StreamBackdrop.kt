package com.sysalin.tv.ui.screens.stream

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * A full-screen backdrop image under a scrim that fades into the background colour from the left
 * and the bottom, so text laid over it stays readable; [dimmed] darkens it further.
 */
@Composable
fun StreamBackdrop(imageUrl: String, dimmed: Boolean, modifier: Modifier = Modifier) {
    val background = SysalinTheme.colors.background
    Box(modifier = modifier.fillMaxSize()) {
        AsyncImage(
            model = imageUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize(),
        )
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        listOf(background.copy(alpha = if (dimmed) 0.97f else 0.92f), background.copy(alpha = if (dimmed) 0.7f else 0.35f)),
                    ),
                ),
        )
        Box(
            Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(background.copy(alpha = 0f), background))),
        )
    }
}
