@file:JvmName("SubtitleFontsKt")

package com.sysalin.tv.core.player

/**
 * Gate for imported caption fonts: only TrueType / OpenType (SFNT) files
 * within the size limit and with a well-formed table directory are accepted.
 */
fun isSupportedSubtitleFont(fileName: String, bytes: ByteArray): Boolean {
    if (fileName.substringAfterLast('.', "").lowercase() !in setOf("ttf", "otf")) return false
    // 12 bytes is the SFNT offset table, the least a font can hold before its table records.
    if (bytes.size !in 12..SubtitleFonts.MAX_BYTES) return false

    val head = bytes.take(4).map { it.toInt() and 0xff }
    val sfntTrueType = head == listOf(0, 1, 0, 0)
    val sfntOpenType = bytes.decodeToString(0, 4) == "OTTO"
    if (!sfntTrueType && !sfntOpenType) return false

    // Bound the table directory so every record it indexes lies within the file
    // handed to the player.
    val tableCount = bytes.uint16(4)
    // Each table record is 16 bytes after the header. For example, 3 tables need at least 12 + 48
    // = 60 bytes.
    if (tableCount == 0 || tableCount * 16L + 12 > bytes.size) return false
    return (0 until tableCount).all { index ->
        val offset = 12 + index * 16 + 8
        val tableOffset = bytes.uint32(offset)
        val tableLength = bytes.uint32(offset + 4)
        // Compared as size minus offset, so offset plus length is never summed.
        tableOffset <= bytes.size && tableLength <= bytes.size - tableOffset
    }
}

private fun ByteArray.uint16(offset: Int): Int =
    ((this[offset].toInt() and 0xff) shl 8) or (this[offset + 1].toInt() and 0xff)

/**
 * Returned as Long because values up to 2^32 - 1 do not fit in Int.
 */
private fun ByteArray.uint32(offset: Int): Long {
    var value = 0L
    repeat(4) {
        value = (value shl 8) or (this[offset + it].toLong() and 0xff)
    }
    return value
}
