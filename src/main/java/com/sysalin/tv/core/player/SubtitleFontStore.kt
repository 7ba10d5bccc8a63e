/*
 * Keeps the subtitle font menu's custom fonts on disk and publishes them through a StateFlow,
 * while the built-in serif and mono ids map straight to platform typefaces. The index is read once
 * at construction. Import and remove write the font file and the index before updating the flow,
 * so collectors only see fonts whose bytes are stored. Parsed typefaces are cached by id and
 * evicted on removal or on a failed import.
 */
package com.sysalin.tv.core.player

import android.content.Context
import android.graphics.Typeface
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Disk-backed store for the subtitle font menu.
 *
 * Custom fonts live at `filesDir/subtitle-fonts/`: each file is named by its
 * id (`custom-<uuid>`), and `fonts.json` there holds the user-facing labels.
 * Loaded `Typeface`s are cached in memory by id.
 *
 * Mutations are synchronized so label/file pairs stay consistent.
 */
class SubtitleFontStore private constructor(
    private val dir: File,
) {
    private val json = Json { ignoreUnknownKeys = true }

    private val typefaces = ConcurrentHashMap<String, Typeface>()
    private val mutableFonts = MutableStateFlow(readIndex())
    val fonts: StateFlow<List<SubtitleFont>> = mutableFonts.asStateFlow()

    fun cachedTypeface(id: String): Typeface? {
        // The loop only exits early: a matching serif or mono id returns from cachedTypeface
        // itself, while DEFAULT falls through to the cache lookup, which yields null.
        SubtitleFonts.builtIn.firstNotNullOfOrNull { builtInId ->
            if (builtInId == id) {
                when (builtInId) {
                    SubtitleFonts.SERIF -> return Typeface.SERIF
                    SubtitleFonts.MONO -> return Typeface.MONOSPACE
                }
            }
            null
        }
        return typefaces[id]
    }

    /** Loads a custom font from disk (disk + parse) when it isn't cached yet. */
    fun typeface(id: String): Typeface? =
        cachedTypeface(id) ?: if (SubtitleFonts.isCustom(id)) load(id) else null

    fun fontFile(id: String): File? =
        if (SubtitleFonts.isCustom(id)) file(id).takeIf { it.isFile } else null

    @Synchronized
    @Throws(IOException::class)
    fun import(fileName: String, bytes: ByteArray): SubtitleFont {
        require(isSupportedSubtitleFont(fileName, bytes))
        val current = mutableFonts.value
        // Each existing font file is read and compared byte for byte, so re-importing identical
        // bytes returns the existing entry without adding a file.
        current.firstOrNull { existing ->
            val path = file(existing.id)
            path.isFile && path.readBytes().contentEquals(bytes)
        }?.let { return it }

        val entry = SubtitleFont(
            id = "custom-${UUID.randomUUID()}",
            name = fileName.substringBeforeLast('.').trim().take(80).ifBlank { fileName },
        )
        write(file(entry.id), bytes)
        try {
            // Prove the bytes parse before they become selectable.
            requireNotNull(load(entry.id))
            writeIndex(current + entry)
        } catch (e: Exception) {
            typefaces.remove(entry.id)
            file(entry.id).delete()
            throw e
        }
        mutableFonts.value = current + entry
        return entry
    }

    @Synchronized
    fun remove(id: String) {
        val updated = mutableFonts.value.filterNot { it.id == id }
        writeIndex(updated)
        typefaces.remove(id)
        file(id).delete()
        mutableFonts.value = updated
    }

    private fun load(id: String): Typeface? {
        val source = file(id)
        if (!source.isFile) return null
        // Parse errors become null rather than exceptions.
        return runCatching { Typeface.createFromFile(source) }
            .getOrNull()
            ?.also { typefaces[id] = it }
    }

    private fun readIndex(): List<SubtitleFont> = runCatching {
        // A missing or corrupt index gives an empty list, and entries whose file no longer exists
        // are dropped.
        json.decodeFromString<List<SubtitleFont>>(indexFile().readText())
            .filter { SubtitleFonts.isCustom(it.id) && file(it.id).isFile }
    }.getOrDefault(emptyList())

    private fun writeIndex(fonts: List<SubtitleFont>) =
        write(indexFile(), json.encodeToString(fonts).encodeToByteArray())

    private fun write(target: File, bytes: ByteArray) {
        target.parentFile?.mkdirs()
        // Writing to a sibling .tmp file and renaming it replaces the target in one step; check
        // throws if the rename fails.
        val temp = File("${target.path}.tmp")
        temp.writeBytes(bytes)
        check(temp.renameTo(target))
    }

    private fun indexFile() = File(dir, "fonts.json")

    private fun file(id: String): File {
        // Only ids matching the generated pattern are joined to the directory.
        require(SubtitleFonts.isCustom(id))
        return File(dir, id)
    }

    companion object {
        @Volatile
        private var instance: SubtitleFontStore? = null

        fun get(context: Context): SubtitleFontStore =
            instance ?: synchronized(this) {
                instance ?: SubtitleFontStore(
                    File(context.applicationContext.filesDir, "subtitle-fonts"),
                ).also { instance = it }
            }
    }
}
