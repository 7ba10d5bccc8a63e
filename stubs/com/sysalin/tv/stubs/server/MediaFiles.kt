// Stand-in media for the local replacements, made by code (no ffmpeg here): a one-colour PNG
// (posters, backgrounds, avatars), a short PCM WAV (the addon's playable file; Media3 reads it
// with its WAV extractor) and SRT subtitles.
package com.sysalin.tv.stubs.server

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.math.PI
import kotlin.math.sin

internal object MediaFiles {
    /** A [width] x [height] PNG filled with [rgb] (0xRRGGBB). */
    fun png(width: Int, height: Int, rgb: Int): ByteArray {
        val raw = ByteArrayOutputStream()
        val row = ByteArray(1 + width * 3)
        for (x in 0 until width) {
            row[1 + x * 3] = (rgb shr 16).toByte()
            row[2 + x * 3] = (rgb shr 8).toByte()
            row[3 + x * 3] = rgb.toByte()
        }
        repeat(height) { raw.write(row) }
        val pixels = ByteArrayOutputStream().also { out -> DeflaterOutputStream(out).use { it.write(raw.toByteArray()) } }
        val png = ByteArrayOutputStream()
        png.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(8).put(2).put(0).put(0).put(0).array())
        chunk(png, "IDAT", pixels.toByteArray())
        chunk(png, "IEND", ByteArray(0))
        return png.toByteArray()
    }

    private fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        val d = DataOutputStream(out)
        d.writeInt(data.size)
        val typed = type.toByteArray(Charsets.US_ASCII) + data
        d.write(typed)
        d.writeInt(CRC32().apply { update(typed) }.value.toInt())
    }

    /** [seconds] of a quiet [toneHz] sine, 8 kHz mono 16-bit PCM. */
    fun wav(seconds: Int, toneHz: Int): ByteArray {
        val rate = 8000
        val samples = rate * seconds
        val buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        buffer.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
        buffer.put("data".toByteArray()).putInt(samples * 2)
        for (i in 0 until samples) buffer.putShort((sin(2 * PI * toneHz * i / rate) * 2000).toInt().toShort())
        return buffer.array()
    }

    /** One cue per line, [cueSeconds] each, from the start. */
    fun srt(lines: List<String>, cueSeconds: Int): String = buildString {
        lines.forEachIndexed { i, line ->
            append(i + 1).append('\n')
            append(time(i * cueSeconds)).append(" --> ").append(time((i + 1) * cueSeconds)).append('\n')
            append(line).append("\n\n")
        }
    }

    private fun time(seconds: Int) = "%02d:%02d:%02d,000".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
}
