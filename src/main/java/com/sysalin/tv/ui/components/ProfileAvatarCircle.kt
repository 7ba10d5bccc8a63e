/*
 * Draws a round avatar. The background colour is parsed once for each colour string and kept
 * across recompositions. The circle then shows either the first letter of the name or an image
 * loaded from the URL. The image is cropped to fill the clipped box, so it covers the coloured
 * background.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import coil3.compose.AsyncImage
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * A round profile avatar: the image when there is one, else the name's initial on [color]
 * ("#RRGGBB"; anything unreadable falls back to the card colour).
 */
@Composable
fun ProfileAvatarCircle(
    name: String,
    color: String,
    size: Dp,
    imageUrl: String?,
    modifier: Modifier = Modifier,
) {
    val fallback = SysalinTheme.colors.backgroundCard
    // Keyed on both the string and the theme's fallback, so a theme change recomputes it.
    // parseColor throws on a string it cannot read, and runCatching turns that into the card
    // colour instead of a crash.
    val background = remember(color, fallback) {
        runCatching { Color(android.graphics.Color.parseColor(color)) }.getOrDefault(fallback)
    }
    Box(
        modifier = modifier.size(size).clip(CircleShape).background(background),
        contentAlignment = Alignment.Center,
    ) {
        // A blank URL counts as no image. A name of "  max " gives "M", while an all-space name
        // gives empty text. The font size is 42% of the circle's size, so 48.dp gives about
        // 20.2sp.
        if (imageUrl.isNullOrBlank()) {
            Text(
                text = name.trim().take(1).uppercase(),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                fontSize = (size.value * 0.42f).sp,
            )
        } else {
            AsyncImage(
                model = imageUrl,
                contentDescription = name,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
