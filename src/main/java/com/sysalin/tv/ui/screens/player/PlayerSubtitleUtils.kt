package com.sysalin.tv.ui.screens.player

import androidx.annotation.OptIn
import androidx.media3.common.MimeTypes
import androidx.media3.common.text.Cue
import androidx.media3.common.util.UnstableApi
import androidx.media3.extractor.text.CuesWithTiming
import java.util.Locale

/** Cue and subtitle-file helpers shared by the sidecar path and the text outputs. */
@OptIn(UnstableApi::class)
object PlayerSubtitleUtils {
    /** Where bottom-anchored cues sit when their file gives no position. */
    private const val BOTTOM_LINE_FRACTION = 0.9f

    /**
     * Cues that occupy the same place on screen are merged into one cue, their text joined by a
     * line break, so overlapping subtitle events never draw on top of each other. Bitmap cues and
     * positioned cues are passed through.
     */
    fun mergeOverlappingCues(cues: List<Cue>): List<Cue> {
        if (cues.size < 2) return cues
        val (textCues, others) = cues.partition { it.bitmap == null && it.text != null }
        if (textCues.size < 2) return cues
        val groups = LinkedHashMap<Pair<Float, Int>, MutableList<Cue>>()
        textCues.forEach { cue -> groups.getOrPut(cue.line to cue.lineAnchor) { mutableListOf() } += cue }
        val merged = groups.values.map { group ->
            if (group.size == 1) {
                group.first()
            } else {
                val text = group.mapNotNull { it.text?.toString()?.takeIf(String::isNotBlank) }.distinct().joinToString("\n")
                group.first().buildUpon().setText(text).build()
            }
        }
        return merged + others
    }

    /** A text cue with no line position is anchored at the bottom of the frame. */
    fun normalizeBottomCuePosition(cue: Cue): Cue {
        if (cue.bitmap != null || cue.line != Cue.DIMEN_UNSET) return cue
        return cue.buildUpon()
            .setLine(BOTTOM_LINE_FRACTION, Cue.LINE_TYPE_FRACTION)
            .setLineAnchor(Cue.ANCHOR_TYPE_END)
            .build()
    }

    fun mimeTypeFromUrl(url: String): String {
        val path = url.substringBefore('#').substringBefore('?').lowercase(Locale.ROOT)
        return when {
            path.endsWith(".vtt") || path.endsWith(".webvtt") -> MimeTypes.TEXT_VTT
            path.endsWith(".ass") || path.endsWith(".ssa") -> MimeTypes.TEXT_SSA
            path.endsWith(".ttml") || path.endsWith(".dfxp") || path.endsWith(".xml") -> MimeTypes.APPLICATION_TTML
            else -> MimeTypes.APPLICATION_SUBRIP
        }
    }

    /** The format the body really has, whatever its URL says. */
    fun sniffSubtitleMimeType(body: String, url: String): String {
        val head = body.trimStart('\uFEFF', ' ', '\r', '\n', '\t').take(512)
        return when {
            head.startsWith("WEBVTT") -> MimeTypes.TEXT_VTT
            head.startsWith("[Script Info]", ignoreCase = true) || head.contains("[V4+ Styles]", ignoreCase = true) ||
                head.contains("[Events]", ignoreCase = true) -> MimeTypes.TEXT_SSA
            head.startsWith("<?xml") || head.contains("<tt", ignoreCase = true) -> MimeTypes.APPLICATION_TTML
            SRT_TIMING.containsMatchIn(head) -> MimeTypes.APPLICATION_SUBRIP
            else -> mimeTypeFromUrl(url)
        }
    }

    /** Formats to try for a body, the sniffed one first, then the URL's, then SubRip and WebVTT. */
    fun sidecarMimeCandidates(text: String, url: String): List<String> =
        listOf(sniffSubtitleMimeType(text, url), mimeTypeFromUrl(url), MimeTypes.APPLICATION_SUBRIP, MimeTypes.TEXT_VTT)
            .distinct()

    /** Language codes match on their primary subtag, 2- and 3-letter forms alike ("en" = "eng" = "en-US"). */
    fun matchesLanguageCode(a: String?, b: String): Boolean {
        val left = a?.let(::primaryLanguage) ?: return false
        return left == primaryLanguage(b)
    }

    private fun primaryLanguage(code: String): String? {
        val primary = code.trim().lowercase(Locale.ROOT).split('-', '_').firstOrNull()?.takeIf { it.isNotEmpty() } ?: return null
        if (primary.length != 3) return primary
        return runCatching { Locale(primary).isO3Language }.getOrNull()?.let { iso3 ->
            Locale.getAvailableLocales().firstOrNull { runCatching { it.isO3Language }.getOrNull() == iso3 }?.language
        } ?: primary
    }

    private val SRT_TIMING = Regex("""\d{1,2}:\d{2}:\d{2}[,.]\d{1,3}\s*-->""")
}

/** Result of parsing one sidecar subtitle: the cues, the format that worked, and which parser. */
data class SidecarParseResult(
    val cues: List<CuesWithTiming>,
    val effectiveMime: String,
    val source: String,
)

/** Repairs text decoded with the wrong charset (UTF-8 read as Latin-1 / CP1252). */
@OptIn(UnstableApi::class)
object SubtitleMojibakeSanitizer {
    private val MOJIBAKE_MARKERS = Regex("[ÃÂÐÑØÙ][\u0080-\u00BF\u2018-\u201E\u2020-\u2022\u2026\u2030\u2039\u203A\u20AC\u0152\u0153\u0160\u0161\u0178\u017D\u017E\u0192\u02C6\u02DC]")

    fun sanitize(text: String): CharSequence {
        if (!MOJIBAKE_MARKERS.containsMatchIn(text)) return text
        val bytes = ByteArray(text.length)
        for ((index, ch) in text.withIndex()) {
            val code = cp1252Byte(ch) ?: return text
            bytes[index] = code
        }
        val decoded = runCatching {
            Charsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(bytes)).toString()
        }.getOrNull() ?: return text
        return decoded
    }

    fun sanitizeCue(cue: Cue): Cue {
        val text = cue.text ?: return cue
        if (text !is String && text.javaClass != String::class.java && text.toString() == text) return cue
        val fixed = sanitize(text.toString())
        return if (fixed === text || fixed.toString() == text.toString()) cue else cue.buildUpon().setText(fixed).build()
    }

    private fun cp1252Byte(ch: Char): Byte? {
        if (ch.code < 0x80 || ch.code in 0xA0..0xFF) return ch.code.toByte()
        val index = CP1252_HIGH.indexOf(ch)
        return if (index >= 0) (0x80 + index).toByte() else null
    }

    private const val CP1252_HIGH =
        "\u20AC\u0081\u201A\u0192\u201E\u2026\u2020\u2021\u02C6\u2030\u0160\u2039\u0152\u008D\u017D\u008F" +
            "\u0090\u2018\u2019\u201C\u201D\u2022\u2013\u2014\u02DC\u2122\u0161\u203A\u0153\u009D\u017E\u0178"
}

/** Drops hearing-impaired annotations: [music], (door slams), "SPEAKER:" prefixes, ♪ lines. */
@OptIn(UnstableApi::class)
object SubtitleSdhFilter {
    private val BRACKETED = Regex("""\[[^\]]*]|\([^)]*\)""")
    private val SPEAKER = Regex("""^\s*-?\s*[A-Z][A-Z0-9 .'-]{1,30}:\s*""", RegexOption.MULTILINE)
    private val MUSIC_LINE = Regex("""^\s*[♪♫#]+.*$""", RegexOption.MULTILINE)

    fun filterText(text: String): String =
        text.replace(BRACKETED, "")
            .replace(MUSIC_LINE, "")
            .replace(SPEAKER, "")
            .lines()
            .map { it.trim() }
            .filter { it.isNotEmpty() && it != "-" }
            .joinToString("\n")

    fun filterCues(cues: List<Cue>): List<Cue> = cues.mapNotNull { cue ->
        val text = cue.text ?: return@mapNotNull cue
        val filtered = filterText(text.toString())
        when {
            filtered.isBlank() -> null
            filtered == text.toString() -> cue
            else -> cue.buildUpon().setText(filtered).build()
        }
    }
}

/**
 * Right-to-left lines (Arabic, Hebrew, Persian) lose their direction when punctuation sits at a
 * line's edge; each such line is wrapped in RTL embedding marks so it renders the right way round.
 */
@OptIn(UnstableApi::class)
object PlayerSubtitleRtlFix {
    private const val RLE = '\u202B'
    private const val PDF = '\u202C'
    private val RTL_CHAR = Regex("[\u0590-\u08FF\uFB1D-\uFDFF\uFE70-\uFEFF]")

    fun fixText(text: String): String =
        text.lines().joinToString("\n") { line ->
            if (RTL_CHAR.containsMatchIn(line) && line.firstOrNull() != RLE) "$RLE$line$PDF" else line
        }

    /** Built-in (embedded) tracks are already laid out by their extractor, so only sidecar text is fixed. */
    fun fixCueText(cue: Cue, isBuiltInSubtitle: Boolean): Cue {
        if (isBuiltInSubtitle) return cue
        val text = cue.text ?: return cue
        val plain = text.toString()
        if (!RTL_CHAR.containsMatchIn(plain)) return cue
        return cue.buildUpon().setText(fixText(plain)).build()
    }

    fun fixTimedCues(cues: List<CuesWithTiming>, isBuiltInSubtitle: Boolean): List<CuesWithTiming> {
        if (isBuiltInSubtitle) return cues
        return cues.map { timed ->
            CuesWithTiming(timed.cues.map { fixCueText(it, false) }, timed.startTimeUs, timed.durationUs)
        }
    }
}

/** A lenient text parser for subtitle files Media3 rejects: any "start --> end" block is a cue. */
object PlayerSubtitleCueParser {
    data class ParsedCue(val text: String, val startTimeMs: Long, val endTimeMs: Long)

    private val TIMING = Regex("""(\d{1,2}:)?(\d{1,2}):(\d{2})[,.](\d{1,3})\s*-->\s*(\d{1,2}:)?(\d{1,2}):(\d{2})[,.](\d{1,3})""")

    fun parseFromText(text: String, url: String): List<ParsedCue> {
        val lines = text.replace("\r\n", "\n").replace('\r', '\n').split('\n')
        val result = mutableListOf<ParsedCue>()
        var index = 0
        while (index < lines.size) {
            val match = TIMING.find(lines[index])
            if (match == null) {
                index++
                continue
            }
            val g = match.groupValues
            val start = toMs(g[1], g[2], g[3], g[4])
            val end = toMs(g[5], g[6], g[7], g[8])
            index++
            val body = StringBuilder()
            while (index < lines.size && lines[index].isNotBlank() && TIMING.find(lines[index]) == null) {
                if (body.isNotEmpty()) body.append('\n')
                body.append(lines[index].replace(Regex("<[^>]+>|\\{\\\\[^}]*}"), ""))
                index++
            }
            result += ParsedCue(body.toString().trim(), start, end)
        }
        return result
    }

    private fun toMs(hours: String, minutes: String, seconds: String, fraction: String): Long {
        val h = hours.trimEnd(':').toLongOrNull() ?: 0L
        val ms = fraction.padEnd(3, '0').take(3).toLong()
        return ((h * 60 + minutes.toLong()) * 60 + seconds.toLong()) * 1000 + ms
    }
}

/** Drops hearing-impaired annotations from the cues passing to [output] while [shouldFilter] says so. */
@OptIn(UnstableApi::class)
class SdhFilteringTextOutput(
    private val output: androidx.media3.exoplayer.text.TextOutput,
    private val shouldFilter: () -> Boolean,
) : androidx.media3.exoplayer.text.TextOutput {
    override fun onCues(cueGroup: androidx.media3.common.text.CueGroup) {
        if (!shouldFilter()) {
            output.onCues(cueGroup)
            return
        }
        output.onCues(androidx.media3.common.text.CueGroup(SubtitleSdhFilter.filterCues(cueGroup.cues), cueGroup.presentationTimeUs))
    }
}
