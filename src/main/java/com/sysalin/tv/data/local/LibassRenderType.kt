package com.sysalin.tv.data.local

/** How libass output reaches the screen: as cues, as a video effect, or as an overlay. */
enum class LibassRenderType {
    CUES,
    EFFECTS_CANVAS,
    EFFECTS_OPEN_GL,
    OVERLAY_CANVAS,
    OVERLAY_OPEN_GL,
}
