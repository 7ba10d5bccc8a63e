/*
 * Encodes text with ZXing into a square QR bit matrix and converts it into an ARGB bitmap, one
 * pixel per matrix cell.
 */
package com.sysalin.tv.core.qr

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** Draws [content] as a black-on-white QR code bitmap of [size] x [size] pixels. */
object QrCodeGenerator {
    fun generate(content: String, size: Int, margin: Int = 2): Bitmap {
        // The margin is the quiet zone in QR modules; ZXing scales the code to fill size.
        val hints = mapOf(EncodeHintType.MARGIN to margin, EncodeHintType.CHARACTER_SET to "UTF-8")
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        // Pixel i sits at column i % size and row i / size, giving the row-major order
        // createBitmap expects; for size 200, i = 405 is x 5, y 2.
        val pixels = IntArray(size * size) { i ->
            if (matrix[i % size, i / size]) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
