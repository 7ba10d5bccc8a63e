/*
 * Turns the free-form text of a stream listing (name, title, description, filename and an optional
 * video size) into a KinoHubStreamInfo holding quality, dynamic range, release type, codec, audio,
 * voices, languages, subtitles, size, seeders, tracker, credited studio and declared audio tracks.
 * parse builds the whole record. It joins the inputs into one combined text that most detectors
 * scan with case-insensitive regexes. Release type, size, seeders, tracker, title and studio read
 * narrower slices of the input. The companion holds every pattern and lookup table as a fixed
 * value, so no state carries between calls. Declared tracks are read from the release title that
 * parse has already chosen.
 */
package com.sysalin.tv.kinohub

/**
 * A null field means the text gave no answer for it, and a list field is then empty. The defaulted
 * fields let the record be built without them.
 */
data class KinoHubStreamInfo(
    val quality: Quality?,
    val ranges: List<Range>,
    val release: Release?,
    val codec: Codec?,
    val audio: List<Audio>,
    val voices: List<Voice>,
    val languages: List<String>,
    val sizeBytes: Long?,
    val seeders: Int?,
    val tracker: String?,
    val releaseTitle: String?,
    val upscaled: Boolean = false,
    val studio: String? = null,
    val adult: Boolean = false,
    val bitDepth: Int? = null,
    val declaredTracks: List<DeclaredTrack> = emptyList(),
    val aiProcessed: Boolean = false,
    val subtitles: List<String> = emptyList(),
) {
    /**
     * qualityOf tests these in declaration order, so when a text names two resolutions, the one
     * declared first wins.
     */
    enum class Quality { UHD, QHD, FHD, HD, SD }
    enum class Range { DV, HDR10P, HDR }
    enum class Release { REMUX, BLURAY, BLURAY_SOURCE, BDRIP, WEBDL, WEB, WEBRIP, TV, DVD, CAM }
    enum class Voice { DUB, MVO, DVO, VO1, AUTHOR, AMATEUR }
    enum class Codec { HEVC, AV1, AVC }
    enum class Audio { ATMOS, TRUEHD, DTS, EAC3, AC3, AAC, FLAC, LPCM, CH71, CH51, CH20 }

    /**
     * One audio track as the release declares it: its language, the voice
     * type if named, whether it is the original track, the credited studio
     * and the audio formats listed for that track.
     */
    data class DeclaredTrack(
        val language: String?,
        val type: Voice?,
        val original: Boolean,
        val studio: String?,
        val formats: List<Audio>,
    )

    /**
     * True only when the agreed release type is a cam, which parse takes from the combined text
     * alone.
     */
    val isCam: Boolean get() = release == Release.CAM

    /**
     * Audio formats per language, taken from the declared tracks that name
     * both a language and at least one format.
     */
    val trackAudio: Map<String, List<Audio>> get() =
        declaredTracks
            .filter { it.language != null && it.formats.isNotEmpty() }
            .groupBy { it.language!! }
            .mapValues { (_, tracks) -> tracks.flatMap { it.formats }.distinct() }

    companion object {
        private const val VARIATION_SELECTOR = '\uFE0F'

        /**
         * Group 1 is read as the seeder count; a group that is not a valid Int gives null rather
         * than an error.
         */
        private val SEEDERS = Regex("")
        /**
         * Group 1 holds the number and group 2 the unit. parse turns a comma in the number into a
         * dot before reading it, then maps the unit to a power of 1024.
         */
        private val SIZE = Regex("", RegexOption.IGNORE_CASE)
        /**
         * Group 1 is the voice type that tracksOf maps to a Voice, and group 2 is the optional
         * credit that follows it.
         */
        private val TYPED_TRACK = Regex("")
        /**
         * Matched against the whole credit, so a credit passes only when it consists entirely of a
         * language.
         */
        private val LANG_ONLY = Regex("")
        /**
         * A credit matching this whole is an audio description, so tracksOf does not keep it as a
         * studio.
         */
        private val AUDIO_ONLY = Regex("")

        /** Tokens a declared track line may consist of entirely. */
        private val TRACKER_VOICE_TOKENS = setOf(
            "", "", "", "", "", "", "", "",
        )

        /** A clause that declares subtitles rather than audio. */
        private val SUB_CLAUSE = Regex("")
        /**
         * Searched only inside subtitle clauses; each hit is lowercased before lookup in SUB_CODE.
         */
        private val SUB_LANGUAGE = Regex("")
        /**
         * Keys are compared in lower case; a hit with no key here is dropped by mapNotNull.
         */
        private val SUB_CODE = mapOf(
            "" to "", "" to "", "" to "", "" to "", "" to "",
            "" to "", "" to "", "" to "", "" to "", "" to "",
            "" to "", "" to "", "" to "", "" to "", "" to "",
            "" to "", "" to "", "" to "", "" to "", "" to "",
        )

        /**
         * Used with matches, so it rejects a candidate only when the entire string fits the
         * pattern.
         */
        private val NOT_A_CREDIT = Regex("")
        /**
         * Unlike NOT_A_CREDIT, this is searched anywhere in the candidate, so one file-like
         * fragment rejects the whole clause.
         */
        private val FILE_LIKE = Regex("")
        /**
         * Group 1 holds the bracketed credit that creditOf tries before any clause-based guess.
         */
        private val BRACKET_CREDIT = Regex("")

        /** Flag country code to display language. */
        private val COUNTRY_LANGUAGE = mapOf(
            "" to "", "" to "", "" to "", "" to "", "" to "",
            "" to "", "" to "", "" to "", "" to "", "" to "",
            "" to "", "" to "", "" to "", "" to "", "" to "",
            "" to "", "" to "", "" to "", "" to "", "" to "",
            "" to "", "" to "", "" to "", "" to "", "" to "",
            "" to "", "" to "", "" to "", "" to "", "" to "",
        )

        /**
         * Always tested against a trimmed line. studioOf, versionAudioLanguage and languagesOf all
         * rely on it to find the labelled track line.
         */
        private val LABELLED_LINE = Regex("")
        /**
         * Keys are the leading tokens of a labelled line, and values are the display languages
         * returned by versionAudioLanguage.
         */
        private val CODE_LANGUAGE = mapOf(
            "" to "", "" to "", "" to "", "" to "",
            "" to "", "" to "", "" to "", "" to "",
            "" to "", "" to "", "" to "", "" to "",
            "" to "", "" to "", "" to "", "" to "",
        )

        /**
         * Second way studioOf accepts a line, for lines that open with a voice instead of a label.
         */
        private val VOICE_LED_LINE = Regex("")

        /** Known studios as display name and the pattern that finds them in the text. */
        private val STUDIOS = listOf(
            "LostFilm" to "lost ?film",
            "Кубик в кубе" to "",
            "" to "",
            "Jaskier" to "jaskier",
            "NewStudio" to "new ?studio",
            "TVShows" to "tv ?shows",
            "AlexFilm" to "alex ?film",
            "BaibaKo" to "baibako",
            "ColdFilm" to "cold ?film",
            "IdeaFilm" to "idea ?film",
            "Amedia" to "amedia",
            "" to "кравец|kravets",
            "" to "гоблин|goblin|пучков",
            "" to "сыендук|syenduk",
            "" to "пифагор|pifagor",
            "Red Head Sound" to "red ?head ?sound|\\brhs\\b",
            "Videofilm" to "videofilm|видеофильм",
            "" to "дубляжная|dublazna",
            "" to "закадры|zakadr",
            "WinMedia" to "win ?media",
            "LE-Production" to "le-?production|le ?prod",
            "Movie Dubbing" to "movie ?dubbing",
            "SDI Media" to "sdi ?media",
            "" to "невафильм|nevafilm",
            "Мосфильм-Мастер" to "мосфильм-мастер",
            "Flarrow Films" to "flarrow",
            "Кураж-Бамбей" to "",
            "Gears Media" to "gears ?media",
            "" to "",
            "Позитив-Мультимедиа" to "позитив-мультимедиа",
            "" to "есарев|yesarev",
            "" to "михал[её]в",
            "" to "",
            "" to "",
            "" to "",
            "" to "",
            "LeDoyen" to "le ?doyen",
            "DniproFilm" to "dnipro ?film|дніпрофільм",
            "Так Треба Продакшн" to "так треба|tak treba",
            "Цікава Ідея" to "цікава ідея",
            "" to "",
            "" to "",
            "" to "",
            "UaFlix" to "ua ?flix",
            "В одне рило" to "в одне рило|v1r|vodnerilo",
            "Postmodern" to "postmodern",
            "" to "гуртом|hurtom",
        ).map { (name, expr) -> name to Regex("" + expr + "") }

        /**
         * Compiles a fresh case-insensitive Regex on each call and reports a match anywhere in the
         * text, not a whole-text match.
         */
        private fun has(text: String, pattern: String) = Regex(pattern, RegexOption.IGNORE_CASE).containsMatchIn(text)

        /**
         * The first matching branch wins, so the order of these checks decides which resolution a
         * mixed text reports.
         */
        private fun qualityOf(text: String): Quality? = when {
            has(text, "") -> Quality.UHD
            has(text, "") -> Quality.QHD
            has(text, "") -> Quality.FHD
            has(text, "") -> Quality.HD
            has(text, "") -> Quality.SD
            else -> null
        }

        /**
         * A linked set keeps voices in first-found order and ignores repeats. Keyword checks run
         * first, then the token clauses add to the same set.
         */
        private fun voicesOf(text: String): List<Voice> {
            val voices = linkedSetOf<Voice>()
            if (has(text, "")) voices += Voice.DUB
            if (has(text, "")) voices += Voice.MVO
            if (has(text, "")) voices += Voice.DVO
            if (has(text, "")) voices += Voice.VO1
            if (has(text, "")) voices += Voice.AUTHOR
            if (has(text, "")) voices += Voice.AMATEUR

            // A track clause made only of known voice tokens declares its voices directly.
            for (line in text.lineSequence()) {
                // drop(1) skips the text before the first separator on each line, so only the
                // clauses after it are read as voice declarations.
                for (part in line.split(*charArrayOf()).drop(1)) {
                    if (part.isBlank()) continue
                    val tokens = Regex("").split(part.trim())
                    // One unknown token rejects the whole clause, so a clause that mixes voice
                    // tokens with other words adds nothing.
                    if (tokens.isEmpty() || !tokens.all { it in TRACKER_VOICE_TOKENS }) continue
                    // Two token pairs map onto the same voice, and a voice already in the set is
                    // not added again.
                    for (token in tokens) when (token) {
                        "" -> voices += Voice.AUTHOR
                        "" -> voices += Voice.DUB
                        "" -> voices += Voice.AMATEUR
                        "" -> voices += Voice.MVO
                        "", "" -> voices += Voice.VO1
                        "", "" -> voices += Voice.DVO
                    }
                }
            }
            // Returned in insertion order: keyword hits first, then new voices from the token
            // clauses.
            return voices.toList()
        }

        /**
         * The credited name, either from the bracketed credit or from the
         * clause that follows a clause made only of voice tokens.
         */
        private fun creditOf(body: String): String? {
            // A bracketed credit wins outright unless it is blank or matches NOT_A_CREDIT as a
            // whole.
            BRACKET_CREDIT.find(body)?.groupValues?.get(1)?.trim()?.takeIf { credit ->
                credit.isNotEmpty() && !NOT_A_CREDIT.matches(credit)
            }?.let { return it }

            for (line in body.lineSequence()) {
                // Each clause is trimmed so that empty clauses and padded tokens compare cleanly
                // below.
                val clauses = line.split(*charArrayOf()).map { it.trim() }
                for ((i, clause) in clauses.withIndex()) {
                    // The first clause of a line is never a voice clause, matching the drop(1) in
                    // voicesOf.
                    if (i == 0 || clause.isEmpty()) continue
                    if (!Regex("").split(clause).all { it in TRACKER_VOICE_TOKENS }) continue
                    // The clause right after the voice clause is the candidate. When it is
                    // missing, empty or a stats line, the search moves on.
                    val next = clauses.getOrNull(i + 1)?.takeIf { it.isNotEmpty() && !isStatsLine(it) } ?: continue
                    // A candidate that is itself all voice tokens is another voice clause, not a
                    // name.
                    if (Regex("").split(next).all { it in TRACKER_VOICE_TOKENS }) continue
                    if (FILE_LIKE.containsMatchIn(next) || NOT_A_CREDIT.matches(next)) continue
                    // Candidates longer than 40 characters are taken to be prose and skipped.
                    if (next.length > 40) continue
                    // The first candidate that passes every check is returned, and later lines are
                    // not looked at.
                    return next
                }
            }
            return null
        }

        /**
         * True when the line contains any one of the three markers; such lines are skipped as
         * titles and as credits.
         */
        private fun isStatsLine(line: String) =
            line.contains("") || line.contains("") || line.contains("")

        /**
         * Tests every studio pattern against the text and returns the display names in list order,
         * so several studios can match at once.
         */
        fun knownStudios(text: String): List<String> = STUDIOS.filter { it.second.containsMatchIn(text) }.map { it.first }

        /**
         * Only the first trimmed line that qualifies is used. When its marker is missing,
         * substringAfter yields an empty string, which becomes null.
         */
        private fun studioOf(body: String): String? = body.lines()
            .map { it.trim() }
            .firstOrNull { LABELLED_LINE.containsMatchIn(it) || VOICE_LED_LINE.containsMatchIn(it) }
            ?.substringAfter("", "")?.trim()?.takeIf { it.isNotEmpty() }

        /**
         * The language of the single labelled line of the description, when
         * that line starts with exactly one known language code.
         */
        fun versionAudioLanguage(description: String?): String? {
            // A null description becomes an empty list, which then yields null below.
            val lines = description?.lines()?.map { it.trim() }.orEmpty()
            // Exactly one labelled line is required; none or two or more return null.
            val line = lines.filter { LABELLED_LINE.containsMatchIn(it) }.singleOrNull() ?: return null
            // Only the run of leading tokens that are known codes is kept, stopping at the first
            // unknown token.
            val tokens = line.split(*charArrayOf())
                .takeWhile { it in CODE_LANGUAGE }
            // A line that opens with two known codes is ambiguous and gives null.
            return tokens.singleOrNull()?.let(CODE_LANGUAGE::get)
        }

        /**
         * The checks run in a fixed order and the first hit returns. BDRIP is tested before
         * BLURAY, and WEBRIP before WEBDL before the bare WEB.
         */
        fun releaseOf(all: String): Release? {
            // A cam is reported only when its pattern appears and the excluding pattern does not.
            if (Regex("").containsMatchIn(all) && !has(all, "")) return Release.CAM
            if (has(all, "REMUX")) return Release.REMUX
            if (has(all, "")) return Release.BDRIP
            if (has(all, "")) return Release.BLURAY
            if (has(all, "")) return Release.BLURAY_SOURCE
            if (has(all, "")) return Release.WEBRIP
            if (has(all, "")) return Release.WEBDL
            if (has(all, "\\bWEB\\b")) return Release.WEB
            if (has(all, "")) return Release.TV
            if (has(all, "")) return Release.DVD
            return null
        }

        /**
         * One release type the sources agree on. Generic source types
         * (Blu-ray source, WEB) only confirm a concrete type they are
         * compatible with.
         */
        internal fun agreed(said: List<Release>): Release? {
            // Example: [WEB, WEBDL, WEBDL] gives sources [WEB] and concrete [WEBDL]. WEB is
            // compatible with WEBDL, so WEBDL is returned.
            val sources = said.filter { it == Release.BLURAY_SOURCE || it == Release.WEB }.distinct()
            val concrete = said.filter { it !in sources }.distinct()
            // With only generic answers, one distinct answer is returned; an empty list or both
            // generic types give null.
            if (concrete.isEmpty()) return sources.singleOrNull()
            // Two different concrete types, such as WEBDL and BDRIP, disagree, so the result is
            // null.
            val release = concrete.singleOrNull() ?: return null
            // && binds tighter than ||. Blu-ray source confirms only BDRIP, and WEB confirms only
            // WEBDL or WEBRIP; [WEB, BDRIP] gives null.
            val compatible = sources.all { source ->
                source == Release.BLURAY_SOURCE && release == Release.BDRIP ||
                    source == Release.WEB && (release == Release.WEBDL || release == Release.WEBRIP)
            }
            return if (compatible) release else null
        }

        fun parse(name: String?, title: String?, description: String?, filename: String?, videoSize: Long?): KinoHubStreamInfo {
            // The part of the name after its first line, when there is one.
            val cleaned = name?.substringAfter('\n', "")?.ifBlank { name } ?: ""
            // distinct stops the same text from being counted twice when the title repeats the
            // description.
            val descriptionAndTitle = listOfNotNull(title, description).distinct().joinToString("\n")
            val all = listOfNotNull(name, descriptionAndTitle, filename).joinToString("\n")

            // The cleaned name is asked first, and the combined text is used only when the name
            // gives no quality.
            val badgeQuality = qualityOf(cleaned) ?: qualityOf(all)

            val ranges = mutableListOf<Range>()
            // Dolby Vision is recorded on its own. HDR10+ and plain HDR exclude each other, with
            // HDR10+ preferred.
            if (has(all, "")) ranges.add(Range.DV)
            if (has(all, "")) ranges.add(Range.HDR10P)
            else if (has(all, "")) ranges.add(Range.HDR)

            // A cam anywhere marks the stream; otherwise each source is asked
            // on its own and only an agreed answer is kept.
            val release: Release? =
                releaseOf(all).takeIf { it == Release.CAM }
                    ?: agreed(
                        listOfNotNull(
                            cleaned.takeIf { it.isNotBlank() }?.let(::releaseOf),
                            descriptionAndTitle.takeIf { it.isNotBlank() }?.let(::releaseOf),
                            filename?.let(::releaseOf),
                        ).filter { it != Release.CAM },
                    )

            // First match wins, so a text naming two codecs reports the one checked first.
            val codec = when {
                has(all, "") -> Codec.HEVC
                has(all, "") -> Codec.AV1
                has(all, "") -> Codec.AVC
                else -> null
            }

            // Formats are added in this order. E-AC3 suppresses AC3, and at most one channel
            // layout is added, the first that matches.
            val audio = buildList {
                if (has(all, "\\bAtmos\\b")) add(Audio.ATMOS)
                if (has(all, "")) add(Audio.TRUEHD)
                if (has(all, "")) add(Audio.DTS)
                if (has(all, "")) add(Audio.EAC3)
                else if (has(all, "")) add(Audio.AC3)
                if (has(all, "")) add(Audio.AAC)
                if (has(all, "\\bFLAC\\b")) add(Audio.FLAC)
                if (has(all, "")) add(Audio.LPCM)
                when {
                    has(all, "") -> add(Audio.CH71)
                    has(all, "") -> add(Audio.CH51)
                    has(all, "") -> add(Audio.CH20)
                }
            }

            val voices = voicesOf(all)

            // Languages are read with subtitle clauses removed; a language that
            // only the subtitle clauses name is dropped unless it also shows
            // once flags and slashes are stripped.
            val noAudio = SUB_CLAUSE.replace(all, " ")
            // This reading has flags and slashes stripped; it serves only as the reference for the
            // filter on finalLangs.
            val langs = languagesOf(withoutFlagsAndSlashes(noAudio), voices)
            // Languages named inside subtitle clauses, mapped through SUB_CODE into a set without
            // repeats.
            val subs = SUB_CLAUSE.findAll(all).flatMap { clause ->
                SUB_LANGUAGE.findAll(clause.value).mapNotNull { SUB_CODE[it.value.lowercase()] }
            }.toSet()
            // filterNot keeps a language unless it is missing from the stripped reading and is
            // also a subtitle language. Any other language stays.
            val finalLangs = languagesOf(noAudio, voices).filterNot { it !in langs && it in subs }

            // Size is read only from the description and title. A missing match or an unreadable
            // number falls back to the video size, and only a positive size is used.
            val sizeMatch = SIZE.find(descriptionAndTitle)
            val sizeBytes = sizeMatch?.let {
                // Example: "1,5" with a unit mapped to 1024^3 gives 1.5 × 1073741824 = 1610612736
                // bytes.
                val n = it.groupValues[1].replace(',', '.').toDoubleOrNull()
                val unit = when (it.groupValues[2].uppercase()) {
                    "", "" -> 1024L * 1024 * 1024 * 1024
                    "", "" -> 1024L * 1024 * 1024
                    "", "" -> 1024L * 1024
                    else -> 1024L
                }
                n?.times(unit)?.toLong()
            } ?: videoSize?.takeIf { it > 0 }
            val seeders = SEEDERS.find(descriptionAndTitle)?.groupValues?.get(1)?.toIntOrNull()
            val tracker = trackerOf(descriptionAndTitle)
            // The first trimmed line that is not empty, not a stats line and still has text once
            // flags and slashes are removed becomes the release title.
            val releaseTitle = descriptionAndTitle.lineSequence()
                .map { it.trim() }
                .firstOrNull { it.isNotEmpty() && !isStatsLine(it) && withoutFlagsAndSlashes(it).isNotBlank() }
                ?.let(::cleanTitle)

            // Case-insensitive substring, so it matches "upscale", "Upscaled" and "upscaling".
            val upscale = has(all, "upscal")
            // A labelled studio line wins. Otherwise every known studio found in the combined text
            // is joined with " / ", and only when none is found does creditOf guess.
            val studio = studioOf(descriptionAndTitle)
                ?: knownStudios(all).joinToString(" / ").ifEmpty { null }
                ?: creditOf(descriptionAndTitle)

            val adult = has(all, "18\\+|без цензуры|нецензурн|uncensored")
            // 10-bit is checked first, so a text that mentions both depths reports 10.
            val bitDepth = when {
                has(all, "") -> 10
                has(all, "\\b8[- ]?bit") -> 8
                else -> null
            }
            // && binds tighter than ||. RIFE alone is enough; otherwise the first pattern must
            // appear together with remaster, enhance or 60 fps.
            val aiProcessed = has(all, "\\bRIFE\\b") || has(all, "") && has(all, "REMASTER|ENHANCE|60 ?fps")
            return KinoHubStreamInfo(
                quality = badgeQuality,
                ranges = ranges,
                release = release,
                codec = codec,
                audio = audio,
                voices = voices,
                languages = finalLangs,
                sizeBytes = sizeBytes,
                seeders = seeders,
                tracker = tracker,
                releaseTitle = releaseTitle,
                upscaled = upscale,
                studio = studio,
                adult = adult,
                bitDepth = bitDepth,
                declaredTracks = tracksOf(releaseTitle),
                aiProcessed = aiProcessed,
                subtitles = subs.toList(),
            )
        }

        /** The audio tracks a title lists, one per part of a "+"-joined title. */
        internal fun tracksOf(title: String?): List<DeclaredTrack> {
            // A title without "+" declares no separate tracks, so the result is empty.
            if (title == null || !title.contains("+")) return emptyList()
            return buildList {
                for (part in Regex("").split(title)) {
                    val voice = TYPED_TRACK.find(part)
                    val original = has(part, "\\bOriginal\\b|Оригинал")
                    // A part with neither a typed voice nor an original marker declares no track
                    // and is skipped.
                    if (voice == null && !original ||
                        SUB_CLAUSE.containsMatchIn(part) && voice == null && !original
                    ) continue
                    // The typed match's credit is preferred; the second regex is a fallback used
                    // only when that credit is absent or blank.
                    val credit = voice?.groupValues?.get(2)?.trim()?.takeIf { it.isNotEmpty() }
                        ?: Regex("").find(part)?.groupValues?.get(1)?.trim()
                    // A credit that is only a language names the language, not a studio.
                    val langOnly = credit != null && LANG_ONLY.matches(credit)
                    // A language-only credit is searched for the language instead of the whole
                    // part.
                    val langSource = if (langOnly) credit!! else part
                    // First match wins. A part that is not original takes the third value even
                    // when nothing matches, while an original part with no match gets a null
                    // language.
                    val lang = when {
                        has(langSource, "") -> ""
                        has(langSource, "") -> ""
                        has(langSource, "") || !original -> ""
                        else -> null
                    }
                    // Group 1 is uppercased before mapping; unknown types become null, and AMATEUR
                    // is never produced here.
                    val type = when (voice?.groupValues?.get(1)?.uppercase()) {
                        "VO" -> Voice.VO1
                        "AVO" -> Voice.AUTHOR
                        "DUB" -> Voice.DUB
                        "DVO" -> Voice.DVO
                        "MVO" -> Voice.MVO
                        else -> null
                    }
                    // A studio is kept only for a typed track whose credit is not a language, not
                    // a non-credit and not an audio description.
                    val studio = credit?.takeIf { s ->
                        voice != null &&
                            !langOnly &&
                            !NOT_A_CREDIT.matches(s) &&
                            !AUDIO_ONLY.matches(s)
                    }
                    // A part that has both a typed voice and the original marker is recorded as
                    // not original.
                    add(DeclaredTrack(
                        language = lang,
                        type = type,
                        original = original && voice == null,
                        studio = studio,
                        formats = buildList {
                            // This is a narrower set than parse uses: no FLAC, LPCM or 2.0, and
                            // 7.1 suppresses 5.1.
                            val text = part
                            if (has(text, "\\bAtmos\\b")) add(Audio.ATMOS)
                            if (has(text, "")) add(Audio.TRUEHD)
                            if (has(text, "")) add(Audio.DTS)
                            if (has(text, "")) add(Audio.EAC3)
                            else if (has(text, "")) add(Audio.AC3)
                            if (has(text, "")) add(Audio.AAC)
                            if (has(text, "")) add(Audio.CH71)
                            else if (has(text, "")) add(Audio.CH51)
                        },
                    ))
                }
            }
        }

        /** A dotted file-style name without spaces gets its dots turned into spaces. */
        private fun cleanTitle(line: String): String {
            // Example: "The.Movie.2020.1080p" has no space and four dots, so it becomes "The Movie
            // 2020 1080p". "A.B.C" has only two dots and stays unchanged.
            val tidied = if (' ' in line || line.count { it == '.' } < 3) line else line.replace('.', ' ')
            return tidied.trim()
        }

        private fun flagCountries(text: String): List<String> {
            // Code points are used because each regional indicator lies outside the BMP and takes
            // two UTF-16 chars.
            val cps = text.codePoints().toArray()
            val out = mutableListOf<String>()
            var i = 0
            // The loop stops one short of the end because a flag needs a following code point.
            while (i < cps.size - 1) {
                val a = cps[i]
                val b = cps[i + 1]
                // Two regional indicator symbols form a flag: map them back to letters.
                if (a in 0x1F1E6..0x1F1FF && b in 0x1F1E6..0x1F1FF) {
                    // Each indicator's offset from U+1F1E6 becomes a letter from 'A'. Example:
                    // U+1F1FA and U+1F1F8 give offsets 20 and 18, which gives "US".
                    out += (('A' + (a - 0x1F1E6)).toString()) + ('A' + (b - 0x1F1E6))
                    // The pair is consumed, so pairs never overlap; three indicators in a row give
                    // one code from the first two.
                    i += 2
                } else {
                    i++
                }
            }
            return out
        }

        /**
         * Drops every regional indicator, paired or not, and every slash, keeping all other code
         * points.
         */
        private fun withoutFlagsAndSlashes(line: String): String = buildString {
            line.codePoints().forEach { cp ->
                when {
                    cp in 0x1F1E6..0x1F1FF -> { }
                    cp == '/'.code -> { }
                    else -> appendCodePoint(cp)
                }
            }
        }

        private fun trackerOf(body: String): String? {
            // Only the first line containing the marker is read; if no line has it, there is no
            // tracker.
            val line = body.lineSequence().firstOrNull { "" in it } ?: return null
            val tail = line.substringAfter("").trimStart(*charArrayOf())
            // The text is cut at the first of either end marker. A result that is empty or over 40
            // characters gives null.
            return tail.substringBefore("").substringBefore("")
                .trim()
                .takeIf { it.isNotEmpty() && it.length <= 40 }
        }

        /**
         * A linked set keeps languages in the order they are found and drops repeats, so a flag
         * for an already-added language changes nothing.
         */
        private fun languagesOf(text: String, voices: List<Voice>): List<String> {
            val langs = linkedSetOf<String>()
            // Labelled track lines are left out when reading voices from the body.
            val noFormatLines = text.lines().filterNot { LABELLED_LINE.containsMatchIn(it.trim()) }
            // When no labelled line was removed, the original text and the caller's voices are
            // reused instead of scanning again.
            val body = if (noFormatLines.size == text.lines().size) {
                text
            } else {
                noFormatLines.joinToString("\n")
            }
            val bodyVoices = if (noFormatLines.size == text.lines().size) voices else voicesOf(body)

            // && binds tighter than ||. Any voices other than dubbing alone, or a direct text
            // match, add this language.
            if (bodyVoices.isNotEmpty() && bodyVoices != listOf(Voice.DUB) || has(text, "")) {
                langs += ""
            }
            // The lookahead stops "Дубляж" from matching when "н" follows it. Dubbing must both be
            // detected and be named in the body.
            if (Voice.DUB in bodyVoices && has(body, "Дубляж(?!н)|Дублированн")) {
                langs += ""
            }
            if (has(text, "")) {
                langs += ""
            }
            // Each flag's country code is looked up, and codes missing from COUNTRY_LANGUAGE are
            // skipped.
            for (code in flagCountries(text)) {
                COUNTRY_LANGUAGE[code]?.let(langs::add)
            }
            if (has(text, "")) {
                langs += ""
            }
            return langs.toList()
        }
    }
}
