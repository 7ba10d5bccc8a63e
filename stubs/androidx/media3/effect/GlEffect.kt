// Stand-in for androidx.media3.effect.GlEffect: the media3-effect artifact is not served by any
// reachable registry. A plain interface with the one member the app implements; it is a Media3
// common Effect, as the app's effects are. Without media3-effect no video frame processor uses it.
package androidx.media3.effect

import android.content.Context
import androidx.media3.common.Effect

interface GlEffect : Effect {
    fun toGlShaderProgram(context: Context, useHdr: Boolean): GlShaderProgram
}
