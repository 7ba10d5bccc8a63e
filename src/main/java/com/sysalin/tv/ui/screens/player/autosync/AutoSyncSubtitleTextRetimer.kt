/*
 * Shifts subtitle cue times in a text body through an AutoSyncTimelineTimeMapper built from the
 * given timeline, and returns the rewritten text or null when nothing was retimed. retime
 * normalizes line endings, returns null on a ttmlRegex match, then takes the ASS path when a line
 * holds an [Events] header and the timing-line path otherwise. Both paths parse times with
 * parseTimestamp, map starts and ends separately, keep durations positive, and write new times
 * back into the original lines so all other text is preserved.
 */
package com.sysalin.tv.ui.screens.player.autosync

import java.util.Locale

object AutoSyncSubtitleTextRetimer {
    /**
     * Used until a Format: line inside [Events] supplies the real field layout.
     */
    private const val ASS_DEFAULT_FIELD_COUNT = 10
    private const val ASS_DEFAULT_START_INDEX = 1
    private const val ASS_DEFAULT_END_INDEX = 2
    /**
     * The ASS path keeps each mapped end at least this many milliseconds after its mapped start.
     */
    private const val ASS_MIN_DURATION_MS = 10L
    private val timestampRegex = Regex("")
    private val timingLineRegex = Regex("")
    /**
     * MULTILINE lets ^ and $ match per line, so the header is found anywhere in the body.
     */
    private val assEventsHeaderRegex = Regex("""^[ \t]*\[Events\][ \t]*$""", setOf(RegexOption.IGNORE_CASE, RegexOption.MULTILINE))
    private val ttmlRegex = Regex("", RegexOption.IGNORE_CASE)

    fun retime(body: String, timeline: AutoSyncTimelineRetimeResult): String? {
        val normalized = body
            .replace("", "")
            .replace("\r\n", "\n")
            .replace('\r', '\n')
        // Only the first 512 characters are checked.
        if (ttmlRegex.containsMatchIn(normalized.take(512))) return null

        val mapper = AutoSyncTimelineTimeMapper(timeline)

        return when {
            assEventsHeaderRegex.containsMatchIn(normalized) -> retimeAss(normalized, mapper)
            else -> retimeTimingLines(normalized, mapper)
        }
    }

    private fun retimeTimingLines(text: String, mapper: AutoSyncTimelineTimeMapper): String? {
        val lines = text.split(*charArrayOf()).toMutableList()
        // The line index is kept so results replace the right line; lines that do not match, or
        // whose times fail to parse, stay unchanged.
        val entries = lines.mapIndexedNotNull { index, line ->
            val match = timingLineRegex.matchEntire(line) ?: return@mapIndexedNotNull null
            val start = parseTimestamp(match.groupValues[2]) ?: return@mapIndexedNotNull null
            val end = parseTimestamp(match.groupValues[4]) ?: return@mapIndexedNotNull null
            // A zero or negative original duration is raised to 1 ms, e.g. start 5000 and end 4000
            // give 5001.
            val originalEnd = end.ms.coerceAtLeast(start.ms + 1L)
            val mappedStart = mapper.mapStartMs(start.ms)
            TimingEntry(
                lineIndex = index,
                match = match,
                start = start,
                end = end,
                originalStartMs = start.ms,
                originalEndMs = originalEnd,
                startMs = mappedStart,
                endMs = mapper.mapEndMs(originalEnd).coerceAtLeast(mappedStart + 1L)
            )
        }
        // Null when no line matched, so the caller can tell that nothing was retimed.
        if (entries.isEmpty()) return null
        // Runs before writing back, because it may lower endMs.
        clampIntroducedOverlaps(entries)
        entries.forEach { entry ->
            lines[entry.lineIndex] = buildString {
                // Groups 1, 3 and 5 are the text around the two timestamps, copied verbatim.
                append(entry.match.groupValues[1])
                append(formatLike(entry.startMs, entry.start))
                append(entry.match.groupValues[3])
                append(formatLike(entry.endMs, entry.end))
                append(entry.match.groupValues[5])
            }
        }
        return lines.joinToString("\n")
    }

    // Cues that did not overlap originally must not overlap after retiming: pull the end back to the next start.
    private fun clampIntroducedOverlaps(entries: List<TimingEntry>) {
        // Compares only neighbours in file order; entries are not sorted.
        for (index in 0 until entries.lastIndex) {
            val current = entries[index]
            val next = entries[index + 1]
            // E.g. original 1000–2000 then 2000–3000, mapped to 1500–2600 then 2400: the first end
            // becomes 2400; the last condition stops a clamp that would put an end at or before
            // its own start.
            if (current.originalEndMs <= next.originalStartMs &&
                current.endMs > next.startMs &&
                next.startMs > current.startMs
            ) {
                current.endMs = next.startMs
            }
        }
    }

    private fun retimeAss(text: String, mapper: AutoSyncTimelineTimeMapper): String? {
        val lines = text.split(*charArrayOf()).toMutableList()
        var inEvents = false
        var fieldCount = ASS_DEFAULT_FIELD_COUNT
        var startIndex = ASS_DEFAULT_START_INDEX
        var endIndex = ASS_DEFAULT_END_INDEX
        var changed = false

        for (index in lines.indices) {
            val line = lines[index]
            val trimmed = line.trim()
            when {
                // Any bracketed section line turns event handling on or off.
                trimmed.startsWith("[") && trimmed.endsWith("]") -> {
                    inEvents = trimmed.equals("[Events]", ignoreCase = true)
                }
                inEvents && trimmed.startsWith("Format:", ignoreCase = true) -> {
                    val fields = trimmed.substringAfter(':').split(',').map { it.trim() }
                    fieldCount = fields.size
                    // A missing Start or End column falls back to the default index.
                    startIndex = fields.indexOfFirst { it.equals("Start", ignoreCase = true) }.takeIf { it >= 0 } ?: ASS_DEFAULT_START_INDEX
                    endIndex = fields.indexOfFirst { it.equals("End", ignoreCase = true) }.takeIf { it >= 0 } ?: ASS_DEFAULT_END_INDEX
                }
                inEvents && trimmed.startsWith("Dialogue:", ignoreCase = true) -> {
                    // Offset is taken in the untrimmed line, so any leading whitespace and the
                    // prefix are kept.
                    val prefixEnd = line.indexOf(':') + 1
                    // The limit keeps commas in the last field whole, e.g. dialogue text "a, b"
                    // stays one value.
                    val values = line.substring(prefixEnd).split(',', limit = fieldCount)
                    if (values.size > maxOf(startIndex, endIndex)) {
                        // A bad timestamp leaves this line untouched and moves to the next one.
                        val parsedStart = parseTimestamp(values[startIndex].trim()) ?: continue
                        val parsedEnd = parseTimestamp(values[endIndex].trim()) ?: continue
                        val startMs = mapper.mapStartMs(parsedStart.ms)
                        val endMs = mapper.mapEndMs(parsedEnd.ms.coerceAtLeast(parsedStart.ms + 1L))
                            .coerceAtLeast(startMs + ASS_MIN_DURATION_MS)
                        val retimed = values.toMutableList()
                        // Leading whitespace of the field is kept, then the new time replaces the
                        // rest.
                        retimed[startIndex] = "${values[startIndex].leadingWhitespace()}${formatAss(startMs)}"
                        retimed[endIndex] = "${values[endIndex].leadingWhitespace()}${formatAss(endMs)}"
                        lines[index] = line.substring(0, prefixEnd) + retimed.joinToString(",")
                        changed = true
                    }
                }
            }
        }
        // Null when no Dialogue line was rewritten, even if an [Events] section exists.
        return if (changed) lines.joinToString("\n") else null
    }

    private fun parseTimestamp(raw: String): ParsedTimestamp? {
        val match = timestampRegex.matchEntire(raw) ?: return null
        val fractionDigits = match.groupValues[5]
        // Scales the fraction to milliseconds: "5" gives 500, "05" gives 50, "0567" gives 56.
        val fraction = when (fractionDigits.length) {
            0 -> 0L
            1 -> fractionDigits.toLong() * 100L
            2 -> fractionDigits.toLong() * 10L
            else -> fractionDigits.take(3).toLong()
        }
        // The hours group may be empty, which counts as zero hours.
        val hours = match.groupValues[1].toLongOrNull() ?: 0L
        val minutes = match.groupValues[2].toLong()
        val seconds = match.groupValues[3].toLong()
        return ParsedTimestamp(
            ms = (hours * 3_600L + minutes * 60L + seconds) * 1000L + fraction,
            hasHours = match.groupValues[1].isNotEmpty(),
            separator = match.groupValues[4].firstOrNull() ?: ','
        )
    }

    private fun formatLike(ms: Long, original: ParsedTimestamp): String {
        // E.g. 3_723_456 ms gives 1 h, 2 min, 3 s and 456 ms.
        val hours = ms / 3_600_000L
        val minutes = ms / 60_000L % 60L
        val seconds = ms / 1_000L % 60L
        val millis = ms % 1_000L
        val shortTimestamp = String.format(Locale.ROOT, "", minutes, seconds, original.separator, millis)
        // Hours are written when the original had them or the new value reaches one hour.
        return if (original.hasHours || hours > 0L) {
            String.format(Locale.ROOT, "", hours, shortTimestamp)
        } else {
            shortTimestamp
        }
    }

    private fun formatAss(ms: Long): String {
        // Rounds to the nearest centisecond: 1234 ms gives 123, 1235 ms gives 124.
        val centiseconds = (ms + 5L) / 10L
        val hours = centiseconds / 360_000L
        val minutes = centiseconds / 6_000L % 60L
        val seconds = centiseconds / 100L % 60L
        val centis = centiseconds % 100L
        return String.format(Locale.ROOT, "", hours, minutes, seconds, centis)
    }

    private fun String.leadingWhitespace(): String =
        takeWhile { it.isWhitespace() }

    private data class ParsedTimestamp(
        val ms: Long,
        val hasHours: Boolean,
        val separator: Char
    )

    /**
     * endMs is mutable for clampIntroducedOverlaps; the original times stay fixed so that it can
     * test whether cues overlapped before mapping.
     */
    private class TimingEntry(
        val lineIndex: Int,
        val match: MatchResult,
        val start: ParsedTimestamp,
        val end: ParsedTimestamp,
        val originalStartMs: Long,
        val originalEndMs: Long,
        val startMs: Long,
        var endMs: Long
    )
}
