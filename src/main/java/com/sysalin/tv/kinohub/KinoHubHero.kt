/*
 * Renders the hero area: a cross-fading, gently scaling backdrop, an uppercase display title and a
 * title-logo image. The title's font size is fitted by measuring its longest word, then passed to
 * step-based auto-sizing for the whole text. The logo is decoded at a size tied to its box, and
 * its shown size is either the loaded image's intrinsic size in dp or a fallback box from
 * khLogoBox, which fits a given area into width and height limits.
 */
package com.sysalin.tv.kinohub

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import coil3.compose.rememberAsyncImagePainter
import coil3.request.ImageRequest
import coil3.request.allowHardware
import coil3.request.crossfade
import coil3.request.transformations
import coil3.size.Precision
import coil3.size.Size

import com.sysalin.tv.R

import java.util.Locale

import kotlin.math.sqrt

/**
 * The curve rises steeply and then settles slowly, so the backdrop's 1.05 scale-in covers most of
 * its distance early and eases into its final size.
 */
private val SettleEasing = CubicBezierEasing(0.16f, 1f, 0.30f, 1f)

@Composable
fun KinoHubBackdropSwitch(request: ImageRequest?, alpha: () -> Float) {
    // contentKey uses the request's data, so a new ImageRequest for the same data does not start
    // another transition. The incoming image fades in after a 120 ms delay while scaling down from
    // 1.05 around a point right of centre and above middle.
    AnimatedContent(
        targetState = request,
        modifier = Modifier.fillMaxSize().clipToBounds(),
        transitionSpec = {
            ContentTransform(
                targetContentEnter = fadeIn(tween(600, delayMillis = 120, easing = LinearOutSlowInEasing)) +
                    scaleIn(
                        animationSpec = tween(1600, easing = SettleEasing),
                        initialScale = 1.05f,
                        transformOrigin = TransformOrigin(0.72f, 0.38f),
                    ),
                initialContentExit = fadeOut(tween(360, easing = FastOutLinearInEasing)),
                sizeTransform = null,
            )
        },
        label = "khHeroBackdrop",
        contentKey = { it?.data },
    ) { req ->
        val painted = remember(req) { req?.newBuilder()?.crossfade(450)?.build() }
        // The request is rebuilt with a 450 ms crossfade, so the image also fades in once it loads
        // inside the already-animating slot.
        AsyncImage(
            model = painted,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // Offscreen compositing applies the alpha to the rendered image as one layer.
                    compositingStrategy = CompositingStrategy.Offscreen
                    // Because alpha is read inside the layer block, a changing value only updates
                    // the layer and does not recompose the content.
                    this.alpha = alpha()
                },
            contentScale = ContentScale.Crop,
            alignment = Alignment.TopEnd,
        )
    }
}

private val TitleDisplayFamily = FontFamily(
    Font(R.font.kh_title_display, FontWeight.Bold),
)

@Composable
fun KinoHubHeroTitle(
    title: String,
    base: TextStyle,
    color: Color,
    maxHeight: Dp = Dp.Unspecified,
) {
    // Upper-casing uses Russian locale rules, and the result is kept until the title changes.
    val upper = remember(title) { title.uppercase(Locale.forLanguageTag("ru")) }
    val style = base.copy(
        color = color,
        fontWeight = FontWeight.Bold,
        fontFamily = TitleDisplayFamily,
        fontFeatureSettings = "case",
        letterSpacing = 0.01.em,
        lineHeight = 1.0.em,
    )
    val measurer = rememberTextMeasurer()
    BoxWithConstraints(
        modifier = Modifier.widthIn(max = 460.dp),
    ) {
        val availWidth = constraints.maxWidth
        // The longest word is picked by character count; an empty title gives an empty word.
        val longestWord = remember(upper) { upper.split(' ', '\n').maxByOrNull { it.length } ?: "" }
        // The search starts at 1.7 times the base size and stops at 0.7 times it, so for a 20sp
        // base it tries 34, 32 and so on down to 14sp.
        val start = base.fontSize * 1.7f
        val floor = base.fontSize * 0.7f
        val maxFs = base.fontSize
        // Shrink the start size in 2sp steps until the longest word fits on one line
        val fitted = remember(longestWord, availWidth, maxFs) {
            var size = start
            // Sizes at or below the floor are returned without measuring. With a base of 21sp the
            // steps run 35.7 down to 15.7, then 13.7 is returned, up to 2sp under the floor.
            while (size.value > floor.value) {
                val w = measurer.measure(
                    longestWord,
                    style = style.copy(fontSize = size),
                    softWrap = false,
                    maxLines = 1,
                ).size.width
                // Both widths are in pixels, and the first size whose single-line width fits wins.
                if (w <= availWidth) break
                size = (size.value - 2f).sp
            }
            size
        }
        // If the fitted size is above the base, auto-size may range from the base up to the fitted
        // size, for example 20 to 34sp. If it is below the base, minimum and maximum are equal,
        // which fixes the size.
        val minFit = if (fitted.value < maxFs.value) fitted else maxFs
        BasicText(
            text = upper,
            modifier = if (maxHeight != Dp.Unspecified) Modifier.heightIn(max = maxHeight) else Modifier,
            style = style.copy(fontSize = fitted),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            autoSize = TextAutoSize.StepBased(
                minFontSize = minFit,
                maxFontSize = fitted,
                stepSize = 2.sp,
            ),
        )
    }
}

@Composable
fun KinoHubTitleLogo(
    url: String,
    contentDescription: String,
    areaDp2: Float,
    maxWidth: Dp,
    maxHeight: Dp,
    onError: () -> Unit = {},
) {
    val context = LocalContext.current
    val density = LocalDensity.current.density
    val req = remember(url, areaDp2, maxWidth, maxHeight, density) {
        // The decode target is four times the box in pixels, and INEXACT precision lets the loader
        // return an image larger than that target.
        val pxW = maxWidth.value * density
        val pxH = maxHeight.value * density
        // allowHardware(false) asks for a software bitmap; the KhLogoFit transformation receives
        // the area, the dp limits and the density.
        ImageRequest.Builder(context)
            .data(kinoHubTmdbSized(url, khTmdbLogoSize(pxW)))
            .size(Size(Math.round(pxW * 4f), Math.round(pxH * 4f)))
            .precision(Precision.INEXACT)
            .transformations(KhLogoFit(areaDp2, maxWidth.value, maxHeight.value, density))
            .allowHardware(false)
            .build()
    }
    val painter = rememberAsyncImagePainter(model = req, onError = { onError() })
    val intrinsic = (painter.state.collectAsState().value as? AsyncImagePainter.State.Success)
        ?.painter?.intrinsicSize
    // Intrinsic size is in pixels and is divided by density to get dp. Until a successful load,
    // khLogoBox with no source size gives a 2:1 box, for example about 126 by 63 dp for an area of
    // 8000.
    val (logoW, logoH) = if (intrinsic != null && intrinsic.width > 0f && intrinsic.height > 0f) {
        intrinsic.width / density to intrinsic.height / density
    } else {
        khLogoBox(0f, 0f, areaDp2, maxWidth.value, maxHeight.value)
    }

    // Явно ограничиваем максимальный размер.
    Box(
        modifier = Modifier.height(maxHeight).widthIn(max = maxWidth),
        contentAlignment = Alignment.BottomStart,
    ) {
        // The box has a fixed height and capped width, and bottom-start alignment keeps the logo
        // on the lower-left edge.
        Image(
            painter = painter,
            contentDescription = contentDescription,
            modifier = Modifier.width(logoW.dp).height(logoH.dp),
            contentScale = ContentScale.Fit,
            alignment = Alignment.BottomStart,
        )
    }
}

/**
 * Returns a width and height in dp with the source aspect ratio and the requested area, shrunk to
 * fit maxW and maxH.
 */
fun khLogoBox(
    srcW: Float,
    srcH: Float,
    areaDp2: Float,
    maxW: Float,
    maxH: Float,
): Pair<Float, Float> {
    // A missing or non-positive source size falls back to a 2:1 ratio.
    val ar = if (srcW > 0f && srcH > 0f) srcW / srcH else 2f
    var h = sqrt(areaDp2 / ar)
    var w = h * ar
    // Example with ratio 10 and area 20000: h is about 44.7 and w about 447, so w is clamped to a
    // maxW of 300 and h becomes 30.
    if (w > maxW) {
        w = maxW; h = w / ar
    }
    // Clamping height keeps the ratio and can only shrink the width, so both limits still hold
    // afterwards.
    if (h > maxH) {
        h = maxH; w = h * ar
    }
    return w to h
}
