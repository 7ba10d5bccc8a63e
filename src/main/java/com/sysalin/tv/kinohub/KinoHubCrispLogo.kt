/*
 * Produces sharp downscaled logo bitmaps and picks TMDB image sizes. khCrispResource decodes a
 * drawable at its native pixel size and derives a width that keeps the aspect ratio at the
 * requested height. khDownscaleExact then halves the bitmap with filtered scaling and finishes
 * with the alpha-weighted area resample in khAreaResample. khTmdbSizeFor and its wrappers map a
 * pixel width to a size name from a KhTmdbKind table.
 */
package com.sysalin.tv.kinohub

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import coil3.request.ImageRequest
import coil3.request.allowRgb565
import kotlin.math.max
import kotlin.math.min

const val KH_LOGO_DECODE_MARGIN = 4

/**
 * Fits the source into the box keeping its aspect ratio, with each side at least 1, and gives 1x1
 * for a non-positive source size. For example, 400x100 into 200x200 gives k = min(0.5, 2) = 0.5,
 * so the result is 200x50.
 */
fun khExactPx(srcW: Int, srcH: Int, boxW: Float, boxH: Float): Pair<Int, Int> {
    if (srcW <= 0 || srcH <= 0) return 1 to 1
    val k = min(boxW / srcW, boxH / srcH)
    return max(1, Math.round(srcW * k)) to max(1, Math.round(srcH * k))
}

fun khDownscaleExact(input: Bitmap, tw: Int, th: Int): Bitmap {
    var b = input
    // Never upscales: if either target side is not smaller than the source, the input comes back
    // unchanged.
    if (tw >= b.width || th >= b.height) return b
    // Halving stops before either side would drop below twice the target, so the area pass gets a
    // small ratio. For example, 1000x400 to 100x40 halves to 500x200 and then 250x100, and 125x50
    // is refused because 125 < 200.
    khHalvingSteps(b.width, b.height, tw * 2, th * 2).forEach { (w, h) ->
        b = Bitmap.createScaledBitmap(b, w, h, true)
    }
    if (b.width == tw && b.height == th) return b
    return khAreaDownscale(b, tw, th)
}

fun khAreaDownscale(src: Bitmap, tw: Int, th: Int): Bitmap {
    val sw = src.width
    val sh = src.height
    val pixels = IntArray(sw * sh)
    src.getPixels(pixels, 0, sw, 0, 0, sw, sh)
    val outPx = khAreaResample(pixels, sw, sh, tw, th)
    return Bitmap.createBitmap(outPx, tw, th, Bitmap.Config.ARGB_8888)
}

// Separable box-area resample: horizontal pass into alpha-weighted A,R,G,B floats, then vertical pass
// and un-premultiply by the accumulated alpha.
internal fun khAreaResample(px: IntArray, sw: Int, sh: Int, tw: Int, th: Int): IntArray {

    // Output column x covers the source span [x*sx, x*sx+sx), and edge pixels are weighted by
    // their fractional overlap. With sw 3 and tw 2, sx is 1.5, so column 0 takes pixel 0 at weight
    // 1 and pixel 1 at 0.5. Colour is multiplied by alpha, so transparent pixels add no colour.
    val horiz = FloatArray(tw * sh * 4)
    val sx = sw.toFloat() / tw
    for (y in 0 until sh) {
        val rowOff = y * sw
        for (x in 0 until tw) {
            val x0 = x * sx
            val x1 = x0 + sx
            var r = 0f; var g = 0f; var b = 0f; var a = 0f
            var ix = x0.toInt()
            while (ix < x1 && ix < sw) {
                val w = min(x1, ix + 1f) - max(x0, ix.toFloat())
                val c = px[rowOff + ix]
                val ca = (c ushr 24).toFloat() / 255f
                val pw = w * ca
                a += pw
                r += ((c shr 16) and 0xFF) * pw
                g += ((c shr 8) and 0xFF) * pw
                b += (c and 0xFF) * pw
                ix++
            }
            val o = 4 * (y * tw + x)
            // The division by sx cancels when colour is later divided by the summed alpha, so only
            // alpha keeps it as a mean.
            horiz[o] = a / sx
            horiz[o + 1] = r / sx
            horiz[o + 2] = g / sx
            horiz[o + 3] = b / sx
        }
    }

    val out = IntArray(tw * th)
    val sy = sh.toFloat() / th
    for (x in 0 until tw) {
        for (y in 0 until th) {
            val y0 = y * sy
            val y1 = y0 + sy
            var r = 0f; var g = 0f; var b = 0f; var a = 0f
            var iy = y0.toInt()
            while (iy < y1 && iy < sh) {
                val w = min(y1, iy + 1f) - max(y0, iy.toFloat())
                val o = 4 * (iy * tw + x)
                a += horiz[o] * w
                r += horiz[o + 1] * w
                g += horiz[o + 2] * w
                b += horiz[o + 3] * w
                iy++
            }
            val ao = a / sy
            var rr: Float; var gg: Float; var bb: Float
            // Un-premultiplies colour; a cell with zero total alpha becomes transparent black.
            if (a > 0f) { rr = r / a; gg = g / a; bb = b / a } else { rr = 0f; gg = 0f; bb = 0f }
            out[y * tw + x] =
                (Math.round(ao * 255f).coerceIn(0, 255) shl 24) or
                (Math.round(rr).coerceIn(0, 255) shl 16) or
                (Math.round(gg).coerceIn(0, 255) shl 8) or
                Math.round(bb).coerceIn(0, 255)
        }
    }
    return out
}

internal fun khHalvingSteps(srcW: Int, srcH: Int, tw: Int, th: Int): List<Pair<Int, Int>> {
    val out = ArrayList<Pair<Int, Int>>()
    var w = srcW
    var h = srcH
    while (w / 2 >= tw && h / 2 >= th) {
        w /= 2
        h /= 2
        out.add(w to h)
    }
    return out
}

internal fun khTmdbLogoSize(maxWidthPx: Float): String =
    khTmdbSizeFor(KhTmdbKind.LOGO, Math.round(maxWidthPx))

/**
 * inScaled = false decodes at the drawable's pixel size without density scaling. Any exception,
 * including a null decode, makes the result null.
 */
fun khCrispResource(res: Resources, id: Int, heightPx: Int): ImageBitmap? = runCatching {
    val opts = BitmapFactory.Options().apply { inScaled = false }
    val src = BitmapFactory.decodeResource(res, id, opts)
    val targetW = max(1, Math.round(src.width.toFloat() * heightPx / src.height))
    khDownscaleExact(src, targetW, heightPx).asImageBitmap()
}.getOrNull()

fun khTmdbSizeFor(kind: KhTmdbKind, widthPx: Int): String =
    kind.sizes.firstOrNull { (need, _) -> need >= widthPx }?.second ?: "original"

fun khTmdbFor(url: String?, kind: KhTmdbKind, widthPx: Int): String? =
    url?.let { kinoHubTmdbSized(it, khTmdbSizeFor(kind, widthPx)) }

/**
 * Forbids RGB_565 decoding in Coil, so logos keep their alpha channel and full colour depth.
 */
fun ImageRequest.Builder.khFullColor(): ImageRequest.Builder = allowRgb565(false)
