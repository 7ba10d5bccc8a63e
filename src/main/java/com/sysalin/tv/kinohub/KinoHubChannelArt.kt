package com.sysalin.tv.kinohub

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import androidx.core.content.res.ResourcesCompat
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.allowHardware
import coil3.toBitmap
import com.sysalin.tv.R
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.roundToInt

// Arte de la fila del canal: backdrop recortado con la pastilla de estado,
// guardado en disco como JPEG (640x360) y servido por una URI content://.
object KinoHubChannelArt {

    /**
     * W and H are the canvas size; W is also the width passed to khTmdbFor.
     */
    private const val W = 640
    private const val H = 360

    /** Autoridad del provider, derivada del nombre del paquete. */
    fun authority(context: Context): String = "${context.packageName}.channelart"

    private fun dir(context: Context): File =
        File(context.filesDir, "channel_art").apply { mkdirs() }

    /** Texto de la pastilla, en ruso o en ucraniano. */
    fun markFor(positionMs: Long, progressPercent: Float?, isEpisode: Boolean, ru: Boolean): String {
        // A null progressPercent counts as 0, so any stored position or any progress selects the
        // resume text.
        val resume = positionMs > 0 || (progressPercent ?: 0f) > 0f
        return when {
            resume -> if (ru) "Продолжить" else "Продовжити"
            isEpisode -> if (ru) "Следующая серия" else "Наступна серія"
            else -> if (ru) "Продолжить" else "Продовжити"
        }
    }

    /**
     * Only the first 24 hex characters (12 bytes) of the SHA-1 digest are kept; the same inputs
     * always give the same name, which lets render() treat an existing file as already rendered.
     */
    fun fileName(key: String, imageUrl: String, mark: String): String {
        val digest = MessageDigest.getInstance("SHA-1")
            .digest("$key|$imageUrl|$mark".toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }.take(24) + ".jpg"
    }

    /** content:// del arte de una entrada, generándolo la primera vez. Null si falla la imagen. */
    suspend fun render(
        context: Context,
        key: String,
        imageUrl: String,
        mark: String,
    ): Uri? = runCatching {
        val name = fileName(key, imageUrl, mark)
        val file = File(dir(context), name)
        // An existing file is returned without loading or drawing anything.
        if (!file.exists()) {
            val request = ImageRequest.Builder(context)
                .data(khTmdbFor(imageUrl, KhTmdbKind.BACKDROP, W))
                .size(W, H)
                .allowHardware(false)
                .build()
            // Any non-success result from the image loader ends with null and leaves no file
            // behind.
            val drawable = SingletonImageLoader.get(context).execute(request) as? SuccessResult
                ?: return@runCatching null
            val source = drawable.image.toBitmap()
            val out = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(out)
            // recorte centrado que llena todo el lienzo.
            val scale = maxOf(W.toFloat() / source.width, H.toFloat() / source.height)
            val sw = (W / scale).roundToInt()
            val sh = (H / scale).roundToInt()
            val sx = (source.width - sw) / 2
            val sy = (source.height - sh) / 2
            canvas.drawBitmap(
                source,
                Rect(sx, sy, sx + sw, sy + sh),
                Rect(0, 0, W, H),
                Paint(Paint.FILTER_BITMAP_FLAG),
            )
            drawMark(context, canvas, mark)
            // Writing to a .tmp file and then renaming means the final name only appears once the
            // JPEG is complete.
            val tmp = File(file.parentFile, "$name.tmp")
            val ok = FileOutputStream(tmp).use { out.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            if (!ok || !tmp.renameTo(file)) {
                tmp.delete()
                return@runCatching null
            }
        }
        // Cancellation is rethrown after runCatching so coroutine cancellation still propagates,
        // while every other failure becomes null.
        Uri.parse("content://${authority(context)}/$name")
    }.onFailure { if (it is CancellationException) throw it }.getOrNull()

    /** Borra el arte cuyos nombres de archivo no están en keep. */
    fun prune(context: Context, keep: Set<String>) {
        // keep must hold names as produced by fileName(); leftover .tmp files not in keep are
        // deleted too, and a null listing does nothing.
        dir(context).listFiles()?.forEach { if (it.name !in keep) it.delete() }
    }

    private fun drawMark(context: Context, canvas: Canvas, mark: String) {
        val nextBg = 0xFFF2C94C.toInt()
        // The background is chosen by prefix, so it only matches the resume texts from markFor();
        // any other mark gets nextBg.
        val resume = mark.startsWith("Продолж") || mark.startsWith("Продовж")
        val bg = if (resume) Color.WHITE else nextBg

        val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 24f
            typeface = runCatching {
                // If the font cannot be loaded, the typeface falls back to null, the default.
                ResourcesCompat.getFont(context, R.font.inter_variable)
            }.getOrNull()
            isFakeBoldText = true
        }
        val pad = 16f
        val w = text.measureText(mark) + pad * 2
        val h = 40f
        val margin = 20f
        val rect = RectF(margin, margin, margin + w, margin + h)
        canvas.drawRoundRect(rect, 8f, 8f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = bg })
        // Subtracting half of (descent + ascent) from the pill's vertical center places the text
        // baseline so the glyphs sit centered.
        canvas.drawText(mark, margin + pad, margin + h / 2f - (text.descent() + text.ascent()) / 2f, text)
    }
}
