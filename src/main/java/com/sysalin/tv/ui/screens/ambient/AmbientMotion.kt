/*
 * Picks and applies slow zoom-and-pan motions for an ambient background. A fixed list of seven
 * motions is the only source; nextAmbientMotion draws one at random that differs from the previous
 * pick. applyAmbientMotion then sets the layer's scale and translation by interpolating each
 * start/end pair at the caller's progress, so progress 0 gives the start values and 1 the end
 * values.
 */
package com.sysalin.tv.ui.screens.ambient

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.util.lerp
import kotlin.random.Random

/**
 * Equals the largest endScale used in the motion list.
 */
internal const val AMBIENT_MAX_ZOOM = 1.08f

// Scale is a multiplier; x and y are offsets as fractions of the layer's width and height.
internal data class AmbientMotion(
    val startScale: Float,
    val endScale: Float,
    val startX: Float,
    val endX: Float,
    val startY: Float,
    val endY: Float,
    // Length of one pass of this motion, in seconds.
    val durationSeconds: Int
)

/**
 * Data-class equality removes any entry equal to previous. A null previous keeps all seven, and a
 * match keeps six, so random always has a choice.
 */
internal fun nextAmbientMotion(previous: AmbientMotion?): AmbientMotion =
    ambientMotions.filterNot { it == previous }.random(Random.Default)

internal fun GraphicsLayerScope.applyAmbientMotion(motion: AmbientMotion, progress: Float) {
    val scale = lerp(motion.startScale, motion.endScale, progress)
    scaleX = scale
    scaleY = scale
    // Width 1920, startX -0.025, endX 0.025: progress 0 gives -48 px, progress 0.5 gives 0. Each
    // pan stays within the edge margin that the layer's scale adds.
    translationX = size.width * lerp(motion.startX, motion.endX, progress)
    translationY = size.height * lerp(motion.startY, motion.endY, progress)
}

private val ambientMotions = listOf(
    // Zoom in, zoom out, horizontal pans, a vertical drift and two diagonal push-ins.
    AmbientMotion(startScale = 1f, endScale = 1.06f, startX = 0f, endX = 0f, startY = 0f, endY = 0f, durationSeconds = 60),
    AmbientMotion(startScale = 1.07f, endScale = 1.01f, startX = 0f, endX = 0f, startY = 0f, endY = 0f, durationSeconds = 60),
    AmbientMotion(startScale = 1.06f, endScale = 1.06f, startX = -0.025f, endX = 0.025f, startY = 0f, endY = 0f, durationSeconds = 48),
    AmbientMotion(startScale = 1.06f, endScale = 1.06f, startX = 0.025f, endX = -0.025f, startY = 0f, endY = 0f, durationSeconds = 48),
    AmbientMotion(startScale = 1.06f, endScale = 1.06f, startX = 0f, endX = 0f, startY = 0.02f, endY = -0.02f, durationSeconds = 12),
    AmbientMotion(startScale = 1.02f, endScale = 1.08f, startX = 0f, endX = -0.025f, startY = 0f, endY = -0.02f, durationSeconds = 20),
    AmbientMotion(startScale = 1.02f, endScale = 1.08f, startX = 0f, endX = 0.025f, startY = 0f, endY = 0.02f, durationSeconds = 20)
)

internal fun getAmbientMotions(): List<AmbientMotion> = ambientMotions
