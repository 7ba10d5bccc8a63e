/*
 * Compose overlay that covers the player while content loads. It draws a black base, a cropped
 * backdrop, a dark vertical scrim and a centred slot, with an optional message and progress bar
 * below. The centred slot shows the logo when its URL is usable and has not failed to load,
 * otherwise the title, otherwise a spinner. A logo load error sets state that recomposes the
 * overlay into the title or spinner branch. When `progress` is non-null it is shown by revealing a
 * bright copy of the logo over a dimmed one, or as a bar under the message when there is no logo.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.sysalin.tv.R
import com.sysalin.tv.kinohub.KhTmdbKind
import com.sysalin.tv.kinohub.khTmdbFor
import com.sysalin.tv.ui.components.LoadingIndicator
import com.sysalin.tv.ui.theme.SysalinMotion
import com.sysalin.tv.ui.theme.SysalinTheme
import kotlin.math.roundToInt

/**
 * Loading overlay that shows background image, logo, and message.
 */
@Composable
fun LoadingOverlay(
    visible: Boolean,
    backdropUrl: String?,
    logoUrl: String?,
    title: String? = null,
    message: String? = null,
    /**
     * When set (0..1), the logo is rendered dimmed and a full-brightness copy
     * is revealed left to right at this ratio. Without a logo, a progress bar
     * is shown below the message instead. Null (the default) shows the logo
     * with a fade-in and pulse animation.
     */
    progress: Float? = null,
    modifier: Modifier = Modifier
) {
    // Set when the logo fails to load; reset when the logo URL changes.
    var logoFailed by remember(logoUrl) { mutableStateOf(false) }
    // Once `onError` sets `logoFailed`, this becomes false and stays false until `logoUrl`
    // changes, so a broken logo falls back to the title or spinner instead of leaving an empty
    // slot.
    val showLogo = logoUrl != null && logoUrl.isNotBlank() && !logoFailed
    // Content inside `AnimatedVisibility` leaves composition after the 200 ms exit finishes, so
    // the state remembered below is created again each time the overlay is shown.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(animationSpec = tween(250)),
        exit = fadeOut(animationSpec = tween(200)),
        modifier = modifier
    ) {
        // Used as a `remember` key so the image requests are rebuilt if the context changes.
        val context = LocalContext.current

        // Fade-in logo animation when overlay becomes visible
        var logoShown by remember { mutableStateOf(false) }
        // The effect runs after the first composition, so `logoAlpha` starts at 0 and animates to
        // 1 instead of appearing already opaque.
        LaunchedEffect(Unit) { logoShown = true }
        // With a 400 ms delay and a 700 ms linear ramp, the logo or title is fully opaque about
        // 1100 ms after the overlay content first composes, well after the 250 ms overlay fade-in
        // ends.
        val logoAlpha by animateFloatAsState(
            targetValue = if (logoShown) 1f else 0f,
            animationSpec = tween(
                durationMillis = 700,
                delayMillis = 400,
                easing = LinearEasing
            ),
            label = "loadingLogoAlpha"
        )

        // Gentle continuous scale pulse
        val infiniteTransition = rememberInfiniteTransition(label = "loadingLogoPulse")
        // The scale goes from 1 to 1.04 over 2000 ms and then back again, so one full pulse takes
        // 4 s; it applies to the logo (only when there is no progress) and to the title.
        val logoPulse by infiniteTransition.animateFloat(
            initialValue = 1f,
            targetValue = 1.04f,
            animationSpec = infiniteRepeatable(
                animation = tween(
                    durationMillis = 2000,
                    easing = LinearEasing
                ),
                repeatMode = RepeatMode.Reverse
            ),
            label = "loadingLogoScale"
        )

        val configuration = LocalConfiguration.current
        val density = LocalDensity.current.density
        // Screen width in pixels for the backdrop request, for example 960 dp at density 2.0 gives
        // 1920 px.
        val targetWidthPx = (configuration.screenWidthDp * density).roundToInt()

        // Backdrop is requested at the screen width in pixels, the logo at a fixed width.
        val backdropRequest = remember(context, backdropUrl, targetWidthPx) {
            // A null or blank backdrop gives no request, so the backdrop image is skipped and only
            // the black base shows under the scrim.
            if (backdropUrl.isNullOrBlank()) null else {
                ImageRequest.Builder(context)
                    .data(khTmdbFor(backdropUrl, KhTmdbKind.BACKDROP, targetWidthPx))
                    .crossfade(true)
                    .build()
            }
        }
        // Keyed only on context and URL because the width is fixed at 640. Both logo layers below
        // use this same request, so they load the same image.
        val logoRequest = remember(context, logoUrl) {
            if (logoUrl.isNullOrBlank()) null else {
                ImageRequest.Builder(context)
                    .data(khTmdbFor(logoUrl, KhTmdbKind.LOGO, 640))
                    .crossfade(true)
                    .build()
            }
        }

        // Remembered with no keys because it never changes. The alpha bytes give black at about
        // 30%, 60%, 80% and 90% opacity from top to bottom, so the lower half, where the message
        // sits, is darkest.
        val gradient = remember {
            Brush.verticalGradient(
                colorStops = arrayOf(
                    0.00f to Color(0x4D000000),
                    0.35f to Color(0x99000000),
                    0.70f to Color(0xCC000000),
                    1.00f to Color(0xE6000000)
                )
            )
        }

        // Children draw in order, so the stack is black base, backdrop, scrim and then the centred
        // content and message on top.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
        ) {
            // Background image, anchored to the top end
            if (backdropRequest != null) {
                // `Crop` with `TopEnd` fills the screen and, when the aspect ratios differ, trims
                // from the left and bottom, keeping the top-right of the backdrop visible.
                AsyncImage(
                    model = backdropRequest,
                    contentDescription = stringResource(R.string.cd_loading_backdrop),
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    alignment = Alignment.TopEnd
                )
            }

            // Scrim gradient overlay for text/logo visibility
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(gradient)
            )

            // Logo, title or spinner in center, with the message below it.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Holds exactly one of the three branches below: logo, title or spinner.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    if (showLogo) {
                        // Fixed 320x180 slot for the logo.
                        val rawFill = if (progress != null) progress.coerceIn(0f, 1f) else 0f
                        // Alpha of the base logo while progress is shown, so the part not yet
                        // revealed appears at a quarter of full opacity.
                        val previewDim = 0.25f

                        // The duration is chosen from the new target. A jump from 0.4 to 1.0 takes
                        // 160 ms, so completion shows quickly, while 0.4 to 0.6 takes 400 ms.
                        val fillProgress by animateFloatAsState(
                            targetValue = rawFill,
                            animationSpec = tween(
                                durationMillis = if (rawFill >= 0.999f) 160 else 400,
                                easing = LinearEasing
                            ),
                            label = "loadingLogoFill"
                        )

                        // Both logo images fill this same 320x180 box with `Fit`, so the bright
                        // copy lines up exactly over the dimmed one.
                        Box(
                            modifier = Modifier.size(width = 320.dp, height = 180.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Base layer. With progress it stays dimmed and still; without
                            // progress it follows the fade-in and pulse. Reading these values
                            // inside `graphicsLayer` updates the layer on each frame without
                            // recomposing. Only this layer's error callback drives the fallback.
                            AsyncImage(
                                model = logoRequest,
                                contentDescription = stringResource(R.string.cd_loading_logo),
                                modifier = Modifier
                                    .fillMaxSize()
                                    .graphicsLayer {
                                        if (progress != null) {
                                            alpha = previewDim
                                        } else {
                                            alpha = logoAlpha
                                            scaleX = logoPulse
                                            scaleY = logoPulse
                                        }
                                    },
                                onError =
                                    {
                                        // Fall back to the title or spinner.
                                        logoFailed = true
                                    },
                                contentScale = ContentScale.Fit
                            )

                            // Full-brightness copy drawn only while progress is set. Its null
                            // content description keeps the logo from being announced twice.
                            if (progress != null) {
                                AsyncImage(
                                    model = logoRequest,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .drawWithContent {
                                            // The clip is a fraction of the box width, not the
                                            // logo's width. For example, a 640 px wide box at 0.5
                                            // shows the left 320 px. Because `Fit` centres a
                                            // narrow logo, the logo itself starts brightening only
                                            // once the clip reaches its left edge.
                                            val clipW = size.width * fillProgress
                                            // At zero nothing is drawn, so only the dimmed layer
                                            // is visible.
                                            if (clipW > 0f) {
                                                clipRect(
                                                    left = 0f,
                                                    top = 0f,
                                                    right = clipW,
                                                    bottom = size.height
                                                ) { this@drawWithContent.drawContent() }
                                            }
                                        },
                                    contentScale = ContentScale.Fit
                                )
                            }
                        }
                    } else if (title != null && title.isNotBlank()) {
                        // Gets the same fade-in and pulse as the logo and is limited to two lines.
                        Text(
                            text = title,
                            style = MaterialTheme.typography.headlineMedium,
                            color = Color.White,
                            textAlign = TextAlign.Center,
                            maxLines = 2,
                            modifier = Modifier
                                .padding(horizontal = SysalinTheme.spacing.xl)
                                .graphicsLayer {
                                    alpha = logoAlpha
                                    scaleX = logoPulse
                                    scaleY = logoPulse
                                }
                        )
                    } else {
                        // No logo or title: show a loading spinner in the same space.
                        Box(modifier = Modifier.size(180.dp), contentAlignment = Alignment.Center) {
                            // Fills a 180 dp square, the same height as the logo slot, so the
                            // spinner sits in the same central space.
                            LoadingIndicator()
                        }
                    }
                }

                // Bottom message (+ progress bar when there is no logo to carry the progress)
                val showProgressBar = progress != null && !showLogo
                // The progress bar is needed only when progress is set and there is no logo to
                // show it. With no message and no bar this block is left out entirely.
                if (!message.isNullOrBlank() || showProgressBar) {
                    // Anchor the message slot below the centered content so it does not
                    // overlap it; without a logo or title it sits a little closer.
                    val messageTopOffset = if (!showLogo) (if (title.isNullOrBlank()) 86.dp else 120.dp) else 120.dp
                    // Centred on the screen independently of the central column, then shifted
                    // down. With a logo, the 120 dp offset puts a message-only column (40 dp tall)
                    // with its top at 100 dp below centre, 10 dp under the logo slot, which ends
                    // 90 dp below centre. Without a logo or title the offset is 86 dp.
                    Column(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .offset(y = messageTopOffset)
                            .padding(horizontal = SysalinTheme.spacing.xl),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Blank messages map to null, so a text change crossfades over 260 ms and
                        // clearing the message fades it out. The fixed 40 dp row keeps the
                        // progress bar from moving when the message changes or disappears.
                        Crossfade(
                            targetState = message?.takeIf { it.isNotBlank() },
                            animationSpec = tween(260),
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(40.dp),
                            label = "loadingMessageCrossfade"
                        ) { text ->
                            if (text != null) {
                                Text(
                                    text = text,
                                    style = MaterialTheme.typography.bodyLarge,
                                    color = Color.White.copy(alpha = 0.9f),
                                    textAlign = TextAlign.Center,
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        }

                        // `progress` is non-null here because `showProgressBar` requires it.
                        if (showProgressBar) {
                            Spacer(modifier = Modifier.height(10.dp))
                            // The bar's target is clamped to 0..1 and animated with the theme's
                            // overlay duration, so jumps in progress slide smoothly.
                            val animProgress by animateFloatAsState(
                                targetValue = progress.coerceIn(0f, 1f),
                                animationSpec = tween(
                                    SysalinMotion.tokens.durations.overlay
                                ),
                                label = "loadingProgress"
                            )
                            // Track 240 dp wide at 20% white opacity. The fill inside it is drawn
                            // at 85% white.
                            Box(
                                modifier = Modifier
                                    .height(SysalinTheme.spacing.xs)
                                    .width(240.dp)
                                    .background(Color.White.copy(alpha = 0.2f), RoundedCornerShape(SysalinTheme.radii.xxs))
                            ) {
                                // The width is a fraction of the track, for example 0.25 gives 60
                                // dp of the 240 dp.
                                Box(
                                    modifier = Modifier
                                        .height(SysalinTheme.spacing.xs)
                                        .fillMaxWidth(animProgress)
                                        .background(Color.White.copy(alpha = 0.85f), RoundedCornerShape(SysalinTheme.radii.xxs))
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
