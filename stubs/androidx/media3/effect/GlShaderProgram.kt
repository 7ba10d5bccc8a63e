// Stand-in for androidx.media3.effect.GlShaderProgram: the media3-effect artifact is not served by
// any reachable registry. A marker type only, as the app names it only as the result of
// GlEffect.toGlShaderProgram; without media3-effect nothing in this build runs shader programs.
package androidx.media3.effect

interface GlShaderProgram
