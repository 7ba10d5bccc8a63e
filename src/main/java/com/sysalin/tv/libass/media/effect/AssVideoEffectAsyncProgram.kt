package com.sysalin.tv.libass.media.effect

import androidx.media3.effect.GlShaderProgram
import com.sysalin.tv.libass.media.AssHandler

/**
 * The shader program [AssVideoEffectAsync] hands to Media3's frame processor: it overlays the
 * frames [assHandler]'s renderer draws. The media3-effect stand-in declares no program members and
 * runs no frame processor, so in this build the program only carries the handler it draws from.
 */
class AssVideoEffectAsyncProgram(val assHandler: AssHandler) : GlShaderProgram
