package com.sysalin.tv.kinohub

import android.graphics.Bitmap
import coil3.size.Size
import coil3.transform.Transformation

// Fits the logo into its box (area and max width/height in dp) inside
// the transform and scales it to the exact pixel size for the density.
class KhLogoFit(
    private val areaDp2: Float,
    private val maxWDp: Float,
    private val maxHDp: Float,
    private val density: Float,
) : Transformation() {
    /**
     * The key holds every input, including density, so a density change makes a new cache entry.
     */
    override val cacheKey = "khLogoFit-$areaDp2-$maxWDp-$maxHDp-$density"
    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        val (wDp, hDp) = khLogoBox(input.width.toFloat(), input.height.toFloat(), areaDp2, maxWDp, maxHDp)
        // The dp box times density gives the pixel box passed to khExactPx.
        val (wPx, hPx) = khExactPx(input.width, input.height, wDp * density, hDp * density)
        return khDownscaleExact(input, wPx, hPx)
    }
}
