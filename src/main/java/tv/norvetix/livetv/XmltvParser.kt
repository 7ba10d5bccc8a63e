package tv.norvetix.livetv

import java.io.Reader
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import org.xmlpull.v1.XmlPullParser

/** Parses the XMLTV EPG XML into an [Epg]. Pull-parser driven. */
object XmltvParser {

    // Fixed 14-digit calendar part of an XMLTV timestamp.
    private val fmt = DateTimeFormatter.ofPattern("yyyyMMddHHmmss")

    /**
     * @param keepChannel predicate (channel id) → should we keep this channel AND its programmes.
     *   Filtering inside the pull loop means only the programmes of kept channels are
     *   instantiated. Pass `{ true }` for everything.
     */
    fun parse(
        parser: XmlPullParser,
        reader: Reader,
        keepChannel: (String) -> Boolean = { true },
    ): Epg {
        parser.setInput(reader)
        val channels = ArrayList<EpgChannel>()
        val programmes = ArrayList<Programme>()
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "channel" -> readChannel(parser)?.let { if (keepChannel(it.id)) channels.add(it) }
                    "programme" -> readProgramme(parser, keepChannel)?.let { programmes.add(it) }
                }
            }
            // Each reader stops on its element's END_TAG, so next() moves past it.
            event = parser.next()
        }
        // Programmes are sorted by (channel, start).
        return Epg(channels, programmes.sortedWith(compareBy({ it.channelId }, { it.startUtc })))
    }

    private fun readChannel(p: XmlPullParser): EpgChannel? {
        // Returning here leaves the subtree unread; the main loop walks its children, which match
        // no case there.
        val id = p.getAttributeValue(null, "id") ?: return null
        val names = ArrayList<String>()
        var icon: String? = null
        val depth = p.depth
        while (true) {
            val e = p.next()
            // Closing tags of nested children are deeper, so only this element's own END_TAG stops
            // the loop.
            if (e == XmlPullParser.END_TAG && p.depth == depth) break
            if (e != XmlPullParser.START_TAG) continue
            when (p.name) {
                "display-name" -> names += p.nextText().trim()
                "icon" -> icon = p.getAttributeValue(null, "src")
            }
        }
        return EpgChannel(id, names, icon)
    }

    private fun readProgramme(p: XmlPullParser, keep: (String) -> Boolean): Programme? {
        // The whole subtree is always consumed, even for programmes that end up skipped.
        val channelId = p.getAttributeValue(null, "channel")
        // Attributes can only be read while the parser is on the START_TAG, so they are read
        // before the loop moves past it.
        val start = parseTime(p.getAttributeValue(null, "start"))
        val stop = parseTime(p.getAttributeValue(null, "stop"))
        var title = ""
        var desc: String? = null
        var category: String? = null
        var icon: String? = null
        val depth = p.depth
        while (true) {
            val e = p.next()
            if (e == XmlPullParser.END_TAG && p.depth == depth) break
            if (e != XmlPullParser.START_TAG) continue
            when (p.name) {
                "title" -> if (title.isEmpty()) title = p.nextText().trim()
                "desc" -> if (desc == null) desc = p.nextText().trim()
                "category" -> if (category == null) category = p.nextText().trim()
                "icon" -> icon = p.getAttributeValue(null, "src")
            }
        }
        // Malformed entry (no id/start/stop or end-before-start) → skip cleanly instead of storing an
        // end<=start filler. Never keep programmes we'd filter out.
        if (channelId == null || start == null || !keep(channelId) || stop == null || stop <= start) return null
        return Programme(channelId, start, stop, title, desc, category, icon)
    }

    // XMLTV time: yyyyMMddHHmmss (or yyyyMMddHHmm) [+HHMM]. No offset → treat as UTC.
    fun parseTime(raw: String?): Long? {
        if (raw.isNullOrBlank()) return null
        raw.trim().let { s ->
            // Leading digit run is the calendar part; the rest is the offset.
            val calendarDigits = s.takeWhile { it.isDigit() }
            // Accept 14 digits, or 12 with the seconds padded.
            val cal = when {
                calendarDigits.length == 14 -> calendarDigits
                calendarDigits.length == 12 -> calendarDigits + "00"
                else -> return null
            }
            // Trimming lets the offset follow the digits with or without a space.
            val rest = s.substring(calendarDigits.length).trim()
            val offset = if (rest.isEmpty()) ZoneOffset.UTC else
                runCatching {
                    // The `return null` inside this lambda leaves parseTime itself, not just the
                    // runCatching block.
                    val m = Regex("([+-])(\\d{2}):?(\\d{2})").matchEntire(rest) ?: return null
                    val sign = if (m.groupValues[1] == "-") -1 else 1
                    // Both parts carry the sign, as ofHoursMinutes requires; "-0530" gives -5
                    // hours and -30 minutes.
                    ZoneOffset.ofHoursMinutes(m.groupValues[2].toInt() * sign, sign * m.groupValues[3].toInt())
                }.getOrNull() ?: return null
            // A wall time of 12:00 at +0100 becomes 11:00 UTC in epoch seconds.
            return LocalDateTime.parse(cal, fmt).toEpochSecond(offset)
        }
    }
}
