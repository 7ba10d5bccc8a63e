/*
 * Wraps an AssHandler as a Media3 GlEffect whose toGlShaderProgram builds a new
 * AssVideoEffectAsyncProgram on every call, without using the context or the HDR flag.
 */
package com.sysalin.tv.libass.media.effect

import android.content.Context
import androidx.media3.effect.GlEffect
import androidx.media3.effect.GlShaderProgram
import com.sysalin.tv.libass.media.AssHandler

/**
 * Media3 video effect that draws ASS subtitles through
 * [AssVideoEffectAsyncProgram].
 */
class AssVideoEffectAsync(private val assHandler: AssHandler) : GlEffect {
    companion object {
        private const val TAG = "AssVideoEffectAsync"
    }

    override fun toGlShaderProgram(context: Context, useHdr: Boolean): GlShaderProgram {
        return AssVideoEffectAsyncProgram(assHandler)
    }
}
