/*
 * Draws the brand wordmark from drawableOverride or, if that is null, from the current theme's
 * wordmark. When a bitmap built by khCrispResource at the exact height is available, it is drawn;
 * otherwise the drawable is scaled by painterResource.
 */
package com.sysalin.tv.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import com.sysalin.tv.ui.theme.getBrandWordmarkResource

@Composable
fun BrandWordmark(
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    contentScale: ContentScale = ContentScale.Fit,
    alpha: Float = 1f,
    @DrawableRes drawableOverride: Int? = null,
) {
    @DrawableRes val resId = drawableOverride ?: getBrandWordmarkResource(com.sysalin.tv.ui.theme.SysalinTheme.currentTheme)
    BoxWithConstraints(modifier = modifier, contentAlignment = Alignment.Center) {
        var usedBitmap = false
        // The bitmap path needs a finite, positive height; unbounded or zero-height constraints
        // use the painter instead.
        if (constraints.hasBoundedHeight && constraints.maxHeight > 0) {
            val context = androidx.compose.ui.platform.LocalContext.current
            val targetHeight = constraints.maxHeight
            // The bitmap is rebuilt only when the drawable or the available height changes.
            val bitmap = remember(resId, targetHeight) {
                com.sysalin.tv.kinohub.khCrispResource(context.resources, resId, targetHeight)
            }
            if (bitmap != null) {
                // ContentScale.None keeps the bitmap at the size built for targetHeight; the
                // contentScale argument applies only to the painter fallback.
                Image(
                    bitmap = bitmap,
                    contentDescription = contentDescription,
                    contentScale = ContentScale.None,
                    alpha = alpha,
                )
                usedBitmap = true
            }
        }
        // Also reached when khCrispResource returns null.
        if (!usedBitmap) {
            Image(
                painter = painterResource(id = resId),
                contentDescription = contentDescription,
                contentScale = contentScale,
                alpha = alpha,
            )
        }
    }
}
