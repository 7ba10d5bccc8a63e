package com.sysalin.tv.kinohub

import android.graphics.Bitmap
import coil3.size.Size
import coil3.transform.Transformation
import kotlin.math.max
import kotlin.math.min

// Centre-crops the bitmap to the wPx:hPx aspect, then scales it down to
// exactly wPx×hPx.
class KhExactCrop(
    private val wPx: Int,
    private val hPx: Int,
) : Transformation() {
    /**
     * The key carries the target size, so each size is cached separately.
     */
    override val cacheKey = "khExactCrop-$wPx-$hPx"
    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        // Cover scale: 1000×800 into 200×100 gives max(0.2, 0.125) = 0.2.
        val scale = max(wPx / input.width.toFloat(), hPx / input.height.toFloat())
        // That gives visW 1000 and visH 500, cut from y = 150; min keeps rounding inside the
        // bitmap.
        val visW = min(input.width, Math.round(wPx / scale))
        val visH = min(input.height, Math.round(hPx / scale))
        val cropped = if (visW != input.width || visH != input.height) {
            Bitmap.createBitmap(
                input,
                (input.width - visW) / 2,
                (input.height - visH) / 2,
                visW,
                visH,
            )
        } else {
            input
        }
        // scale >= 1: no upscaling, the crop is returned as is.
        return if (scale >= 1f) cropped else khDownscaleExact(cropped, wPx, hPx)
    }
}
