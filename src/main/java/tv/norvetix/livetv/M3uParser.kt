package tv.norvetix.livetv

import java.net.URLDecoder

/**
 * M3U / M3U8 playlist parser for the IPTV client.
 *
 * Deterministic and I/O-free: it takes the already-fetched playlist **text**.
 * CRLF is normalised on input, so Windows-saved playlists parse.
 *
 * Header attributes are kept in [Playlist.attributes] and supply the EPG
 * source URLs. Each stream URL line becomes a [Channel] built from the pending
 * `#EXTINF` attributes and title, the catchup settings ([catchupOf]) and the
 * request headers: `http-user-agent` / `http-referrer` attributes, then
 * option lines mapped by [vlcHeader], then a pipe-style header tail on the URL
 * itself (`url|...`), which wins.
 */
object M3uParser {

    private val attrRe = Regex("")

    fun parse(text: String): Playlist {
        val normalised = text.replace("\r\n", "\n").replace('\r', '\n')
        val lines = normalised.split(*charArrayOf())

        val header = mutableMapOf<String, String>()
        val channels = mutableListOf<Channel>()

        // Per-entry scratch state, reset after each stream URL line.
        var pendingExtinf: Map<String, String>? = null
        var pendingTitle = ""
        var pendingHeaders = mutableMapOf<String, String>()
        var pendingGroup: String? = null
        // How often each base id was seen, so duplicate ids get a `#n` suffix.
        val slugCounts = mutableMapOf<String, Int>()

        for (raw in lines) {
            val line = raw.trim()
            if (line.isEmpty()) continue

            when {
                line.startsWith("", ignoreCase = true) -> {
                    header += attrs(line)
                }
                line.startsWith("#EXTINF", ignoreCase = true) -> {
                    pendingExtinf = attrs(line)
                    pendingTitle = titleOf(line)
                    pendingHeaders = mutableMapOf()
                    pendingGroup = null
                }
                line.startsWith("", ignoreCase = true) -> {
                    val opt = line.substringAfter(':')
                    val pair = vlcHeader(opt)
                    if (pair != null) pendingHeaders[pair.first] = pair.second
                }
                line.startsWith("", ignoreCase = true) -> {
                    // Group for the next entry; a `group-title` attribute overrides it.
                    pendingGroup = line.substringAfter(':').trim()
                }
                line.startsWith("#") -> {
                    // Other directives are ignored.
                }
                else -> {
                    // A stream URL line finalises the pending entry.
                    val a = pendingExtinf ?: emptyMap()
                    val (url, pipeHeaders) = splitPipeHeaders(line)

                    val headers = buildMap {
                        a["http-user-agent"]?.let {
                            if (it.isNotBlank()) put("User-Agent", it)
                        }
                        (a["http-referrer"] ?: a["http-referer"])?.let {
                            if (it.isNotBlank()) put("Referer", it)
                        }
                        putAll(pendingHeaders)
                        putAll(pipeHeaders) // explicit pipe-style header tail wins
                    }

                    val title = pendingTitle.ifBlank { a[""] ?: line }
                    val baseId = a[""]?.takeIf { it.isNotBlank() } ?: slug(title)
                    val n = slugCounts.merge(baseId, 1) { x, y -> x + y }!!
                    val id = if (n == 1) baseId else "$baseId#$n"

                    channels += Channel(
                        id,
                        title,
                        url,
                        a[""]?.takeIf { it.isNotBlank() },
                        (a["group-title"] ?: pendingGroup)?.takeIf { it.isNotBlank() },
                        a[""],
                        a["tvg-shift"]?.toDoubleOrNull() ?: 0.0,
                        catchupOf(a, header),
                        a,
                        headers,
                    )

                    // Reset per-entry state.
                    pendingExtinf = null
                    pendingTitle = ""
                    pendingHeaders = mutableMapOf()
                    pendingGroup = null
                }
            }
        }

        val epgUrls = listOfNotNull(
            header[""],
            header[""],
            header[""],
        ).flatMap { it.split(',') }
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()

        return Playlist(channels = channels, epgUrls = epgUrls, attributes = header)
    }

    /** Map a player option (`key=value`) to a canonical header. */
    private fun vlcHeader(opt: String): Pair<String, String>? {
        val k = opt.substringBefore('=').trim().lowercase()
        val v = opt.substringAfter('=', "").trim()
        if (v.isEmpty()) return null
        return when (k) {
            "http-user-agent" -> "User-Agent" to v
            "http-referrer", "http-referer" -> "Referer" to v
            "http-origin" -> "Origin" to v
            else -> null
        }
    }

    /**
     * Split a pipe-style header tail off a stream URL: `url|...` → (url, headers).
     * Header values are percent-decoded.
     */
    private fun splitPipeHeaders(line: String): Pair<String, Map<String, String>> {
        val bar = line.indexOf('|')
        if (bar < 0) return line to emptyMap()
        val tail = line.substring(bar + 1)
        val map = tail.split(*charArrayOf())
            .mapNotNull { pair ->
                val k = pair.substringBefore('=').trim()
                val v = pair.substringAfter('=', "").trim()
                if (k.isNotEmpty() && v.isNotEmpty()) k to URLDecoder.decode(v, "UTF-8") else null
            }
            .toMap()
        return line.substring(0, bar) to map
    }

    /** Collect the attributes matched by [attrRe] on a tag line. Keys lower-cased. */
    private fun attrs(line: String): Map<String, String> {
        val out = mutableMapOf<String, String>()
        for (m in attrRe.findAll(line)) {
            out[m.groupValues[1].lowercase()] = m.groupValues[2]
        }
        return out
    }

    /**
     * Channel display title = the text after the FIRST unquoted comma on the
     * `#EXTINF` line (the attribute values may contain commas inside quotes).
     */
    private fun titleOf(line: String): String {
        var inQ = false
        var firstComma = -1
        for ((i, c) in line.withIndex()) {
            when (c) {
                '"' -> inQ = !inQ
                ',' -> if (!inQ) {
                    firstComma = i
                    break
                }
            }
        }
        return if (firstComma >= 0) line.substring(firstComma + 1).trim() else ""
    }

    /**
     * Build the catchup config for a channel from its `#EXTINF` attributes and
     * the playlist-wide header defaults (`catchup`, `catchup-type`,
     * `catchup-days`, `catchup-source`). `catchup-days` wins over `timeshift`
     * for the lookback window. With no explicit mode but a positive lookback,
     * a `catchup-source` implies DEFAULT (use the provided template directly),
     * otherwise SHIFT.
     */
    private fun catchupOf(a: Map<String, String>, header: Map<String, String>): CatchupConfig {
        val modeRaw = a["catchup"] ?: a["catchup-type"]
            ?: header["catchup"] ?: header["catchup-type"]
        val mode = CatchupMode.parse(modeRaw)

        val daysRaw = a["catchup-days"] ?: a[""] ?: a["timeshift"]
            ?: header["catchup-days"]
        val days = daysRaw?.trim()?.toIntOrNull() ?: 0

        val source = a["catchup-source"] ?: header["catchup-source"]

        // Promote a provided source to DEFAULT mode if the mode word was absent
        // but a template is present (a common abbreviated form).
        val resolvedMode = when {
            mode != CatchupMode.NONE -> mode
            days > 0 && !source.isNullOrBlank() -> CatchupMode.DEFAULT
            days > 0 -> CatchupMode.SHIFT
            else -> CatchupMode.NONE
        }
        return CatchupConfig(resolvedMode, days, source?.takeIf { it.isNotBlank() })
    }

    /** Stable slug id for a title, "channel" when nothing is left. */
    internal fun slug(s: String): String {
        val lowered = s.lowercase()
        val slugged = lowered.replace(Regex(""), "-").trim(*charArrayOf())
        return slugged.ifEmpty { "channel" }
    }
}
