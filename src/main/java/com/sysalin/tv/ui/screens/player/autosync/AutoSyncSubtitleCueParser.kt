/*
 * Turns a downloaded subtitle body into timed cues, and fetches such bodies. parse normalises the
 * text and takes the ASS path when any line is an [Events] header; otherwise it scans for
 * SRT/WebVTT timing lines. Both paths call ensureActive every 512 lines, so cancelling the caller
 * stops long files. The download runs on the IO dispatcher and rejects a body over its byte cap
 * instead of cutting it short.
 */
package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.PlayerMediaSourceFactory
import com.sysalin.tv.ui.screens.player.PlayerPlaybackNetworking
import com.sysalin.tv.ui.screens.player.SubtitleSyncCue
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Reads the cue timing of a subtitle body: SRT/WebVTT timing lines, or ASS/SSA dialogue events
 * (typesetting left out by [AutoSyncAssDialogueFilter]).
 */
object AutoSyncSubtitleCueParser {
    /**
     * The pattern is not anchored at the end, so WebVTT cue settings after the end time are
     * ignored. Hours are optional, as in "01:02.500 --> 01:04.000".
     */
    private val timingLine = Regex(
        """^\s*((?:\d+:)?\d{1,2}:\d{2}[,.]\d{1,3})\s*-->\s*((?:\d+:)?\d{1,2}:\d{2}[,.]\d{1,3})"""
    )
    private val assEvents = Regex("""^\s*\[Events]\s*$""", RegexOption.IGNORE_CASE)
    private val assTime = Regex("""^(\d+):(\d{1,2}):(\d{1,2})[.:](\d{1,3})$""")

    fun parse(text: String, url: String, ensureActive: () -> Unit): List<SubtitleSyncCue> {
        // Strips a byte-order mark and turns CRLF and lone CR into LF, so the anchored regexes and
        // the blank-line checks see clean lines.
        val lines = text.removePrefix("\uFEFF").replace("\r\n", "\n").replace('\r', '\n').split('\n')
        return if (lines.any { assEvents.matches(it) }) parseAss(lines, ensureActive) else parseTimingLines(lines, ensureActive)
    }

    private fun parseTimingLines(lines: List<String>, ensureActive: () -> Unit): List<SubtitleSyncCue> {
        val cues = ArrayList<SubtitleSyncCue>()
        var index = 0
        while (index < lines.size) {
            if (index % 512 == 0) ensureActive()
            val match = timingLine.find(lines[index])
            index++
            if (match == null) continue
            // A bad timestamp drops only that line; the lines after it are scanned again as
            // possible timing lines.
            val start = timestampMs(match.groupValues[1]) ?: continue
            val end = timestampMs(match.groupValues[2]) ?: continue
            val text = StringBuilder()
            // Cue text runs to the next blank line. index stops on that blank line, and the outer
            // loop then steps past it.
            while (index < lines.size && lines[index].isNotBlank()) {
                if (text.isNotEmpty()) text.append('\n')
                text.append(lines[index])
                index++
            }
            cues += SubtitleSyncCue(start, end, text.toString())
        }
        return cues
    }

    private fun parseAss(lines: List<String>, ensureActive: () -> Unit): List<SubtitleSyncCue> {
        var section = ""
        // These are used when a section has no Format line; the event list is the usual ASS column
        // order.
        var styleFormat = listOf("name")
        var eventFormat = listOf("layer", "start", "end", "style", "name", "marginl", "marginr", "marginv", "effect", "text")
        val styles = ArrayList<AutoSyncAssDialogueFilter.Style>()
        val events = ArrayList<AutoSyncAssDialogueFilter.Event>()
        for ((lineIndex, raw) in lines.withIndex()) {
            if (lineIndex % 512 == 0) ensureActive()
            val line = raw.trim()
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.lowercase()
                continue
            }
            val colon = line.indexOf(':')
            if (colon <= 0) continue
            val kind = line.substring(0, colon).trim().lowercase()
            val value = line.substring(colon + 1).trim()
            if (kind == "format") {
                val fields = value.split(',').map { it.trim().lowercase() }
                // Styles match by substring, so both [v4 styles] and [v4+ styles] count, while
                // events must be exactly [events].
                if (section.contains("styles")) styleFormat = fields else if (section == "[events]") eventFormat = fields
                continue
            }
            if (kind == "style") {
                // The limit keeps commas in the last column, the dialogue text, inside that
                // column.
                val fields = value.split(',', limit = styleFormat.size)
                // A format without a name column gives index -1, getOrNull returns null, and the
                // style line is skipped.
                val name = fields.getOrNull(styleFormat.indexOf("name"))?.trim() ?: continue
                val alignment = fields.getOrNull(styleFormat.indexOf("alignment"))?.trim()?.toIntOrNull()
                styles += AutoSyncAssDialogueFilter.Style(name, alignment)
            } else if (kind == "dialogue" && section == "[events]") {
                val fields = value.split(',', limit = eventFormat.size)
                fun field(name: String) = fields.getOrNull(eventFormat.indexOf(name))?.trim().orEmpty()
                val start = assTimeMs(field("start")) ?: continue
                val end = assTimeMs(field("end")) ?: continue
                events += AutoSyncAssDialogueFilter.Event(start, end, field("style"), field("name"), field("effect"), field("text"))
            }
        }
        return AutoSyncAssDialogueFilter.dialogueEvents(events, styles)
            .map { SubtitleSyncCue(it.startTimeMs, it.endTimeMs, it.rawText) }
    }

    /** "01:02:03,450", "02:03.450" or "1:02:03.45" in ms. */
    private fun timestampMs(value: String): Long? {
        // For example, "1:02:03.45" splits into 1, 02 and 03.45. The fraction "45" pads to 450, so
        // the result is ((1*60+2)*60+3)*1000+450 = 3723450 ms.
        val parts = value.replace(',', '.').split(':')
        val secondsPart = parts.last().split('.')
        val seconds = secondsPart[0].toLongOrNull() ?: return null
        val fraction = secondsPart.getOrNull(1)?.padEnd(3, '0')?.take(3)?.toLongOrNull() ?: 0L
        // A value with no colon has no minutes part and gives null.
        val minutes = parts.getOrNull(parts.size - 2)?.toLongOrNull() ?: return null
        val hours = if (parts.size >= 3) parts[parts.size - 3].toLongOrNull() ?: return null else 0L
        return ((hours * 60 + minutes) * 60 + seconds) * 1000 + fraction
    }

    /** ASS "h:mm:ss.cc" (centiseconds) in ms. */
    private fun assTimeMs(value: String): Long? {
        val match = assTime.matchEntire(value) ?: return null
        val (h, m, s, fraction) = match.destructured
        // Centiseconds pad to milliseconds, so "0:01:02.34" gives 62000 + 340 = 62340 ms.
        val fractionMs = fraction.padEnd(3, '0').take(3).toLong()
        return ((h.toLong() * 60 + m.toLong()) * 60 + s.toLong()) * 1000 + fractionMs
    }
}

/** Subtitle downloads of the auto-sync, over the playback HTTP client, with the body capped. */
object AutoSyncSubtitleHttp {
    suspend fun get(url: String, headers: Map<String, String>, maxBytes: Int, languageHint: String): AutoSyncRawHttpResponse =
        withContext(Dispatchers.IO) {
            val request = Request.Builder().url(url).apply {
                PlayerMediaSourceFactory.sanitizeHeaders(headers).forEach { (name, value) -> header(name, value) }
            }.build()
            // use closes the response on every path. A response without a body returns its status
            // with a null body rather than failing.
            PlayerPlaybackNetworking.playbackHttpClient.newCall(request).execute().use { response ->
                val source = response.body?.source()
                    ?: return@use AutoSyncRawHttpResponse(response.code, null)
                // request returns true only when more than maxBytes can be buffered. A body of
                // exactly maxBytes therefore passes and is read whole.
                if (source.request(maxBytes.toLong() + 1L)) {
                    throw IOException("Subtitle body over $maxBytes bytes lang=$languageHint")
                }
                AutoSyncRawHttpResponse(response.code, source.readString(Charsets.UTF_8))
            }
        }
}
