package tv.norvetix.livetv

import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * Builds a replay URL from a [Channel]'s [CatchupConfig], a programme's start (epoch-seconds) +
 * duration, and "now" (so offset-style modes can compute age). Returns null when the mode can't/shouldn't
 * replay (no catchup, out of retention, or a programme still in the future).
 */
class CatchupUrlBuilder(private val zone: ZoneId = ZoneId.of("UTC")) {

    /**
     * All times are epoch seconds. The zone only affects the date parts in fill and in the Xtream
     * stamp.
     */
    fun build(channel: Channel, startUtc: Long, durationSec: Long, nowUtc: Long): String? {
        val c = channel.catchup
        if (c.mode == CatchupMode.NONE || c.mode == CatchupMode.VOD) return null
        // A programme starting exactly at nowUtc also returns null.
        if (startUtc >= nowUtc) return null // future programme — nothing to replay yet
        // days is widened to Long before multiplying. For example, days = 3 allows 259,200 s, so a
        // start 259,201 s ago gives null.
        if (c.days > 0 && nowUtc - startUtc > c.days * 86_400L) return null // beyond retention

        val live = channel.url
        return when (c.mode) {
            // DEFAULT and APPEND return null when source is null.
            CatchupMode.DEFAULT -> c.source?.let { fill(it, startUtc, durationSec, nowUtc) }
            CatchupMode.APPEND -> c.source?.let { live + fill(it, startUtc, durationSec, nowUtc) }
            CatchupMode.SHIFT -> live + (if (live.contains('?')) "&" else "?") + "utc=" + startUtc + "&lutc=" + nowUtc
            CatchupMode.FLUSSONIC -> flussonic(live, startUtc, durationSec)
            CatchupMode.XTREAM -> xtream(live, startUtc, durationSec)
            // This branch is never reached because of the early return, but the when must stay
            // exhaustive.
            CatchupMode.NONE, CatchupMode.VOD -> null
        }
    }

    /**
     * Fills a catchup-source template's placeholders. Covers both `${…}` and `{…}` token families,
     * plus date parts and the `{duration:N}` duration divisor.
     */
    internal fun fill(t: String, start: Long, dur: Long, now: Long): String {
        val time = ZonedDateTime.ofInstant(Instant.ofEpochSecond(start), zone)
        val endUtc = start + dur
        val offset = now - start
        // The ${…} tokens must go first. "${offset}" and "${duration}" contain "{offset}" and
        // "{duration}", which would otherwise leave a stray "$".
        var out = t
            // ${…} family
            .replace("\${start}", start.toString())
            .replace("\${end}", endUtc.toString())
            .replace("\${duration}", dur.toString())
            .replace("\${timestamp}", now.toString())
            .replace("\${offset}", offset.toString())
            // { } family
            .replace("{utc}", start.toString())
            .replace("{utcend}", endUtc.toString())
            .replace("{lutc}", now.toString())
            .replace("{offset}", offset.toString())
            .replace("{Y}", time.year.toString())
            .replace("{m}", time.monthValue.toString().padStart(2, '0'))
            .replace("{d}", time.dayOfMonth.toString().padStart(2, '0'))
            .replace("{H}", time.hour.toString().padStart(2, '0'))
            .replace("{M}", time.minute.toString().padStart(2, '0'))
            .replace("{S}", time.second.toString().padStart(2, '0'))
        // {duration:N} — duration expressed in units of N seconds.
        out = out.replace(Regex("""\{duration:(\d+)}""")) { m -> (dur / m.groupValues[1].toLong()).toString() }
        // The {duration:N} pass above uses integer division, so 5400 s with N=60 gives 90. N=0
        // throws ArithmeticException.
        out = out.replace("{duration}", dur.toString())
        return out
    }

    /** Flussonic: transform the live `.m3u8` URL into an archive URL `…-<start>-<dur>.m3u8`, or the `.ts` flavour. */
    internal fun flussonic(live: String, start: Long, dur: Long): String? {
        // The query is split off so the suffix checks see only the path, then it is reattached.
        val q = live.indexOf('?')
        val base = if (q >= 0) live.substring(0, q) else live
        val qs = if (q >= 0) live.substring(q) else ""
        Regex("""^(.*/)([^/]+)\.m3u8$""").find(base)?.let { m ->
            return m.groupValues[1] + m.groupValues[2] + "-$start-$dur.m3u8" + qs
        }
        // mpegts flavour: replace the trailing "mpegts" with "timeshift_abs-<start>.ts" (single, no double-slash).
        if (base.endsWith("/mpegts")) {
            return base.removeSuffix("mpegts") + "timeshift_abs-$start.ts" + qs
        }
        return null
    }

    /** Xtream-UI catchup path: `…/timeshift/{u}/{p}/{dur_min}/{Y-m-d:H-i}/{id}.ts`. */
    internal fun xtream(live: String, start: Long, dur: Long): String? {
        // Needs host, user, pass and a numeric id, with an optional "live/" segment. Any extra
        // path segment gives null.
        val m = Regex("""^(https?://[^/]+)/(?:live/)?([^/]+)/([^/]+)/(\d+)(\.\w+)?$""").find(live) ?: return null
        val scheme = m.groupValues[1]; val user = m.groupValues[2]; val pass = m.groupValues[3]; val id = m.groupValues[4]; val ext = m.groupValues[5]
        val t = ZonedDateTime.ofInstant(Instant.ofEpochSecond(start), zone)
        val stamp = "${t.year}-${t.monthValue.toString().padStart(2,'0')}-${t.dayOfMonth.toString().padStart(2,'0')}:" +
            "${t.hour.toString().padStart(2,'0')}-${t.minute.toString().padStart(2,'0')}"
        // Rounds up to whole minutes, so 90 s becomes 2 and 3600 s becomes 60.
        val durMin = (dur + 59) / 60
        // When the live URL has no extension, ".ts" is used.
        return "$scheme/timeshift/$user/$pass/$durMin/$stamp/$id${ext.ifEmpty { ".ts" }}"
    }
}
