/*
 * Shows a full-screen ambient slideshow: one looping coroutine picks the next slide that loads,
 * swaps it in, and drives every animation, while the layout below only reads that shared state.
 * Each slide's backdrop and optional logo are fetched through Coil by loadSlide and loadBitmap; a
 * slide whose backdrop fails is skipped. When a new slide arrives, the old backdrop stays drawn
 * underneath, frozen in its last motion pose, while the new one fades in over it. The title (a
 * logo image or text) and the genre line then fade and rise into place.
 */
package com.sysalin.tv.ui.screens.ambient

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.toBitmap
import com.sysalin.tv.kinohub.KhTmdbKind
import com.sysalin.tv.kinohub.khFullColor
import com.sysalin.tv.kinohub.khTmdbFor
import kotlin.math.roundToInt
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * How long a slide stays fully shown after its fade-in ends, before the next load starts.
 */
private const val SLIDE_HOLD_MS = 10_000L

private const val BLACK_HOLD_MS = 300L

private const val EMPTY_POLL_MS = 500L

/**
 * Longer than one slide's visible span (1400 ms crossfade + 10000 ms hold + 350 ms title fade-out
 * + load time), so the motion on screen keeps moving until the next slide replaces it.
 */
private const val MOTION_DURATION_MS = 12_950

/**
 * Wait applied once a full pass over the list has produced no loadable slide.
 */
private const val ALL_FAILED_RETRY_MS = 15_000L

private const val KH_CROSSFADE_MS = 1400

private const val BACKDROP_FADE_IN_MS = 900

private const val BACKDROP_FADE_OUT_MS = 700

private const val TITLE_FADE_IN_MS = 500

private const val TITLE_FADE_OUT_MS = 350

private const val GENRES_FADE_IN_MS = 450

private const val GENRES_FADE_OUT_MS = 250

/**
 * The title and genres start their fade-ins at different times, so the two lines appear one after
 * the other.
 */
private const val GENRES_DELAY_MS = 350L

private const val TITLE_DELAY_MS = 250L

@Composable
fun AmbientSlideshow(
    slides: List<AmbientSlide>,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Screen size in pixels, passed to loadSlide as the backdrop's target size.
    val screenW = with(density) { configuration.screenWidthDp.dp.roundToPx() }
    val screenH = with(density) { configuration.screenHeightDp.dp.roundToPx() }
    val titleSlidePx = with(density) { 18.dp.toPx() }
    val genresSlidePx = with(density) { 12.dp.toPx() }

    val current = remember { mutableStateOf<LoadedSlide?>(null) }
    val previous = remember { mutableStateOf<LoadedSlide?>(null) }
    val previousMotion = remember { mutableStateOf(nextAmbientMotion(null)) }
    // Holds the outgoing slide's motion position at the moment of the swap; it is never animated,
    // so that image stays still during the crossfade.
    val previousProgress = remember { Animatable(0f) }
    val currentAlpha = remember { Animatable(0f) }
    val titleAlpha = remember { Animatable(0f) }
    val genresAlpha = remember { Animatable(0f) }
    val progress = remember { Animatable(0f) }
    val motion = remember { mutableStateOf(nextAmbientMotion(null)) }
    // LaunchedEffect(Unit) starts only once, so the loop reads slides through this holder and
    // picks up a new list without restarting.
    val latestSlides = rememberUpdatedState(slides)
    val crossfade = true

    LaunchedEffect(Unit) {
        coroutineScope {
            var index = 0
            while (true) {
                val list = latestSlides.value
                // An empty list leaves whatever slide is showing on screen and polls every 500 ms.
                if (list.isEmpty()) {
                    delay(EMPTY_POLL_MS)
                    continue
                }
                // Try every slide once before backing off
                var loaded: LoadedSlide? = null
                var attempts = 0
                // Bounds one pass to list.size tries, so each slide is tried at most once before
                // backing off. With 3 slides and index 2, the pass tries list[2], list[0],
                // list[1].
                while (loaded == null && attempts < list.size) {
                    // The modulo keeps index in range if the list has shrunk since the last pass.
                    val candidate = list[index % list.size]
                    index = (index + 1) % list.size
                    attempts++
                    loaded = loadSlide(context, candidate, screenW, screenH)
                }
                if (loaded == null) {
                    delay(ALL_FAILED_RETRY_MS)
                    continue
                }

                val old = current.value
                if (old != null) {
                    // The genre fade runs alongside the title fade, and the loop waits only for
                    // the 350 ms title fade. The 250 ms genre fade ends first, so both lines are
                    // gone before the swap.
                    launch { genresAlpha.animateTo(0f, tween(GENRES_FADE_OUT_MS)) }
                    titleAlpha.animateTo(0f, tween(TITLE_FADE_OUT_MS))
                    if (!crossfade) {
                        currentAlpha.animateTo(0f, tween(BACKDROP_FADE_OUT_MS))
                        delay(BLACK_HOLD_MS)
                    }
                }

                // On the first slide old is null, so there is nothing to fade over. The backdrop
                // then fades in from black over BACKDROP_FADE_IN_MS.
                val useCrossfade = crossfade && old != null
                if (useCrossfade) {
                    previous.value = old
                    previousMotion.value = motion.value
                    // Snapping progress to 0 below cancels the motion animation still running on
                    // it, so its value is copied here first.
                    previousProgress.snapTo(progress.value)
                }
                currentAlpha.snapTo(0f)
                progress.snapTo(0f)
                // The next motion is chosen from the current one, after its value has been copied
                // to previousMotion.
                motion.value = nextAmbientMotion(motion.value)
                current.value = loaded
                // Remember the slide as recently shown.
                AmbientRecent.record(loaded.slide.id)

                // Launched rather than awaited, so the motion keeps running through the hold. The
                // next swap's snapTo stops it.
                launch { progress.animateTo(1f, tween(MOTION_DURATION_MS, easing = LinearEasing)) }
                launch {
                    delay(TITLE_DELAY_MS)
                    titleAlpha.animateTo(1f, tween(TITLE_FADE_IN_MS))
                }
                launch {
                    delay(GENRES_DELAY_MS)
                    genresAlpha.animateTo(1f, tween(GENRES_FADE_IN_MS))
                }
                // Awaited, so previous is cleared only once the new backdrop fully covers it. The
                // 10 s hold then counts from that point.
                currentAlpha.animateTo(
                    1f,
                    tween(if (useCrossfade) KH_CROSSFADE_MS else BACKDROP_FADE_IN_MS)
                )
                previous.value = null
                delay(SLIDE_HOLD_MS)
            }
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .clipToBounds()
            .background(Color.Black)
    ) {
        val slide = current.value
        if (slide != null) {
            // Drawn before the current image, so it sits underneath while the new backdrop's alpha
            // rises over it.
            previous.value?.let { previousSlide ->
                Image(
                    bitmap = previousSlide.backdrop,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            applyAmbientMotion(previousMotion.value, previousProgress.value)
                        }
                )
            }

            Image(
                bitmap = slide.backdrop,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        alpha = currentAlpha.value
                        applyAmbientMotion(motion.value, progress.value)
                    }
            )

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        // During a crossfade the gradient stays fully opaque so the bottom does
                        // not brighten. For the first slide it fades in with the backdrop. After
                        // previous is cleared, currentAlpha is already 1, so there is no jump.
                        alpha = if (previous.value != null) 1f else currentAlpha.value
                    }
                    .background(
                        Brush.verticalGradient(
                            0.45f to Color.Transparent,
                            1f to Color.Black.copy(alpha = 0.7f)
                        )
                    )
            )

            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 72.dp, end = 72.dp, bottom = 64.dp)
                    .widthIn(max = 560.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                val titleModifier = Modifier.graphicsLayer {
                    alpha = titleAlpha.value
                    // At alpha 0 the title sits 18 dp lower; at alpha 0.5 it sits 9 dp lower, and
                    // it reaches 0 as the fade completes.
                    translationY = (1f - titleAlpha.value) * titleSlidePx
                }
                val logo = slide.logo
                // A logo that failed to load or had no URL falls back to the text title.
                if (logo != null) {
                    Image(
                        bitmap = logo,
                        contentDescription = slide.slide.title,
                        contentScale = ContentScale.Fit,
                        alignment = Alignment.BottomCenter,
                        modifier = titleModifier
                            .heightIn(max = 150.dp)
                            .widthIn(max = 460.dp)
                    )
                } else {
                    Text(
                        text = slide.slide.title,
                        style = MaterialTheme.typography.displaySmall,
                        fontWeight = FontWeight.Bold,
                        color = Color.White,
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = titleModifier
                    )
                }
                // The spacer and genre line are left out entirely when there are no genres.
                if (slide.slide.genres.isNotEmpty()) {
                    Spacer(Modifier.height(14.dp))
                    Text(
                        text = slide.slide.genres.joinToString("  •  "),
                        style = MaterialTheme.typography.titleSmall,
                        color = Color.White.copy(alpha = 0.85f),
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.graphicsLayer {
                            alpha = genresAlpha.value
                            translationY = (1f - genresAlpha.value) * genresSlidePx
                        }
                    )
                }
            }
        }
    }
}

/**
 * Returns null when the backdrop cannot be loaded. A missing or failed logo still yields a slide,
 * with logo null.
 */
internal suspend fun loadSlide(
    context: Context,
    slide: AmbientSlide,
    widthPx: Int,
    heightPx: Int
): LoadedSlide? = coroutineScope {
    // The logo fetch starts first so it runs while the backdrop loads.
    val logoDeferred = slide.logoUrl?.let { url ->
        async { loadBitmap(context, url, null) }
    }
    val backdrop = loadBitmap(context, slide.backdropUrl, widthPx to heightPx)
        ?: run {
            // Cancels the pending logo fetch so coroutineScope does not wait for it before
            // returning null.
            logoDeferred?.cancel()
            return@coroutineScope null
        }
    LoadedSlide(
        slide = slide,
        backdrop = backdrop,
        logo = logoDeferred?.await()
    )
}

/**
 * targetSize is non-null only for backdrops; logos are fetched at their own size with the URL as
 * given.
 */
internal suspend fun loadBitmap(
    context: Context,
    url: String,
    targetSize: Pair<Int, Int>?
): ImageBitmap? {
    // Asks khTmdbFor for a BACKDROP variant about 1.6× the target width, such as 3072 for 1920.
    // When it returns null, the plain url is requested.
    val tmdb = targetSize?.let { (w, _) ->
        khTmdbFor(url, KhTmdbKind.BACKDROP, (w * 1.6f).roundToInt())
    }
    val request = ImageRequest.Builder(context)
        .data(tmdb ?: url)
        .apply {
            // Requests a decode slightly larger than the screen: 1920×1080 becomes 2074×1166 after
            // rounding.
            targetSize?.let { (w, h) ->
                size(
                    (w * 1.08f).roundToInt(),
                    (h * 1.08f).roundToInt()
                )
            }
        }
        .khFullColor()
        .build()
    val result = SingletonImageLoader.get(context).execute(request)
    // Any failed or non-success result, or a bitmap conversion that throws, becomes null, so the
    // caller sees one failure case.
    if (result !is SuccessResult) return null
    return runCatching { result.image.toBitmap().asImageBitmap() }.getOrNull()
}
