/*
 * Runs an endless ambient slideshow. Each pass loads a slide, using a prefetched one when one
 * exists, writes it into the shared Compose states and then runs a fixed order of animations on
 * the given Animatable values. While one slide is on screen, the next one loads in a child
 * coroutine of the same scope, so the loop ends only when that scope is cancelled. With crossfade
 * on, the outgoing slide moves into the previous states and keeps its motion while the new
 * backdrop fades in over it. Without crossfade, the backdrop fades to zero before the next slide
 * starts.
 */
package com.sysalin.tv.ui.screens.ambient

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private suspend fun CoroutineScope.ambientSlideshowLoop(
    crossfade: Boolean,
    previousProgress: Animatable<Float, AnimationVector1D>,
    motionProgress: Animatable<Float, AnimationVector1D>,
    backdropAlpha: Animatable<Float, AnimationVector1D>,
    titleAlpha: Animatable<Float, AnimationVector1D>,
    genresAlpha: Animatable<Float, AnimationVector1D>,
    latestSlides: State<List<AmbientSlide>>,
    context: Context,
    screenWidthPx: Int,
    screenHeightPx: Int,
    current: MutableState<LoadedSlide?>,
    previous: MutableState<LoadedSlide?>,
    motion: MutableState<AmbientMotion>,
    previousMotion: MutableState<AmbientMotion>
) {
    // nextIndex counts failed loads in a row, while freshAttempts counts every completed load,
    // failed or not, and picks which slide is prefetched next.
    var nextIndex = 0
    var freshAttempts = 0
    var prefetched: Deferred<LoadedSlide?>? = null
    var lastSlidesSnapshot: List<AmbientSlide>? = null

    while (true) {
        val slides = latestSlides.value

        // The slide list changed: restart the order and drop the stale prefetch.
        if (lastSlidesSnapshot != null && slides !== lastSlidesSnapshot) {
            // The check is by reference, so only a new list instance resets the counter, not
            // edited content in the same instance.
            freshAttempts = 0
            prefetched?.cancel()
            prefetched = null
        }
        lastSlidesSnapshot = slides

        // With no slides the loop polls every 500 ms, and any pending prefetch is cancelled first.
        if (slides.isEmpty()) {
            prefetched?.cancel()
            prefetched = null
            delay(500)
            continue
        }

        // Use the prefetched slide if there is one, then start prefetching the next one.
        val loaded = (prefetched ?: async {
            loadAvailableSlide(context, slides, freshAttempts, screenWidthPx, screenHeightPx)
        }).await().also {
            freshAttempts++
            val nextSlides = latestSlides.value
            prefetched = if (nextSlides.isNotEmpty()) {
                // For example, after the third load of a four-slide list freshAttempts is 3, so
                // slide 3 is prefetched, and the modulo keeps the index in range if the list
                // shrank.
                val nextSlide = nextSlides[freshAttempts % nextSlides.size]
                async {
                    loadNextSlide(context, nextSlide, screenWidthPx, screenHeightPx)
                }
            } else {
                null
            }
        }

        val slide = loaded
        if (slide == null) {
            // For example, with three slides, three null results in a row bring nextIndex to 3,
            // which resets it and pauses for 15 seconds; any success resets it to zero.
            nextIndex += 1
            // Every slide failed in a row: back off before trying again.
            if (nextIndex >= slides.size) {
                nextIndex = 0
                delay(15_000)
            }
            continue
        }
        nextIndex = 0

        // Remember the slide as recently shown.
        AmbientRecent.record(slide.slide.id)

        if (crossfade && current.value != null) {
            previous.value = current.value
            previousMotion.value = motion.value
            // The outgoing slide carries on from its current motion position, so its movement does
            // not jump when it becomes the previous slide.
            previousProgress.snapTo(motionProgress.value)
            launch { animatePreviousProgress(previousProgress) }
            // Starting the new backdrop at zero alpha lets it fade in over the previous slide.
            backdropAlpha.snapTo(0f)
        }
        current.value = slide
        motion.value = nextAmbientMotion(motion.value)
        motionProgress.snapTo(0f)
        val motionJob = launch { animateMotion(motionProgress) }

        // A crossfade gets a longer 1400 ms fade than the plain 900 ms fade-in.
        backdropAlpha.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = if (crossfade && previous.value != null) 1400 else 900,
                easing = FastOutSlowInEasing
            )
        )
        previous.value = null
        delay(250)

        // The genres animate alongside the title fade, and then the slide holds for 10 seconds.
        val genresJob = launch { animateGenres(genresAlpha) }
        titleAlpha.animateTo(1f, tween(500, easing = LinearOutSlowInEasing))
        delay(10_000)

        // Each animateTo suspends until it finishes, so the genres fade out fully before the title
        // starts fading.
        genresJob.cancel()
        genresAlpha.animateTo(0f, tween(250, easing = FastOutSlowInEasing))
        titleAlpha.animateTo(0f, tween(350, easing = FastOutSlowInEasing))
        // Only without crossfade does the backdrop fade out and the motion job get cancelled here;
        // with crossfade the backdrop stays for the next pass to fade over.
        if (!crossfade) {
            backdropAlpha.animateTo(0f, tween(700, easing = FastOutSlowInEasing))
            motionJob.cancel()
            delay(300)
        }
    }
}
