package com.sysalin.tv.libass.media.widget

/** Tunable pipeline constants. */
object AssAtlasPipelineConfig {
    /** Maximum quads per frame; 16384 * 6 verts * 32 B = 3 MB vertex buffer per slot. */
    const val MAX_QUADS = 16384

    /** Bytes per vertex; a quad is 6 vertices. */
    const val BYTES_PER_VERTEX = 32

    /**
     * 32 B * 6 = 192 bytes per quad.
     */
    const val BYTES_PER_QUAD = BYTES_PER_VERTEX * 6

    /** Atlas page cap. */
    const val MAX_ATLAS_PAGES = 4

    /**
     * The fallback atlas is used when the max texture size is below 4096 or the dimensions are
     * unresolved after one second. 2048x4096 uses half the pixel budget.
     */
    const val FALLBACK_ATLAS_W = 2048

    const val FALLBACK_ATLAS_H = 4096

    /** Pixel budget of one atlas; width times height stays within it. */
    const val ATLAS_PIXEL_BUDGET = 16 * 1024 * 1024

    const val COMPOSITOR_PHASE_LEAD_ENABLED = false

    /** Speculative rasterization. */
    const val SPECULATION_ENABLED = true

    /** Periodic timing logs. */
    const val TIMING_LOGS = false

    /** Multiplier applied to atlas pixel dimensions by [scaledForRender]. */
    @Volatile
    internal var renderScale = 1f

    /** Scales a pixel dimension by [renderScale]; identity at 1.0. */
    internal fun scaledForRender(px: Int): Int =
        if (renderScale == 1f) px else Math.round(px * renderScale)
}
