/*
 * Turns KinoHubStreamInfo enums, language codes, counts and byte sizes into display text in
 * Russian, Ukrainian or English. Every localized string goes through pick, which calls lang on
 * each use. A change to LocaleCache.localeTag therefore shows up on the next call, with nothing to
 * reset. Release, codec, range and audio tokens are mostly fixed strings. Voice names, language
 * names, plurals and sizes follow the UI language. soundLine and soundParts build audio summaries
 * from the same pieces, language and voice, and soundParts splits the main language from the rest.
 */
package com.sysalin.tv.kinohub

import com.sysalin.tv.LocaleCache

object KinoHubStreamLabels {

    /**
     * Returns the same "ru", "uk" or "en" code that pick branches on, so callers can match the
     * labels' language.
     */
    fun uiLanguage(): String = lang()

    fun bestChoice(): String = pick("Лучший выбор", "Найкращий вибір", "Best pick")

    private fun lang(): String {
        // A tag equal to "__UNSET__" or blank falls back to the JVM default locale's language.
        val tag = LocaleCache.localeTag.takeIf { it != "__UNSET__" && it.isNotBlank() }
            ?: java.util.Locale.getDefault().language
        // The match is by prefix, so "uk-UA" gives "uk". Every other language, "be" for example,
        // ends up as "en".
        return when {
            tag.startsWith("uk") -> "uk"
            tag.startsWith("ru") -> "ru"
            else -> "en"
        }
    }

    /**
     * There is no caching. Each call resolves the language again, so two calls can differ if
     * localeTag changes between them.
     */
    internal fun pick(ru: String, uk: String, en: String): String = when (lang()) {
        "ru" -> ru
        "uk" -> uk
        else -> en
    }

    /**
     * Gives compact resolution tokens for tiles. tierTitle instead uses "Full HD" and "HD" for FHD
     * and HD.
     */
    fun quality(q: KinoHubStreamInfo.Quality): String = when (q) {
        KinoHubStreamInfo.Quality.UHD -> "4K"
        KinoHubStreamInfo.Quality.QHD -> "1440p"
        KinoHubStreamInfo.Quality.FHD -> "1080p"
        KinoHubStreamInfo.Quality.HD -> "720p"
        KinoHubStreamInfo.Quality.SD -> "SD"
    }

    /** Tier title for a quality; null means the quality is unknown. */
    fun tierTitle(q: KinoHubStreamInfo.Quality?): String = when (q) {
        KinoHubStreamInfo.Quality.UHD -> "4K"
        KinoHubStreamInfo.Quality.QHD -> "1440p"
        KinoHubStreamInfo.Quality.FHD -> "Full HD"
        KinoHubStreamInfo.Quality.HD -> "HD"
        KinoHubStreamInfo.Quality.SD -> "SD"
        null -> pick("Качество не указано", "Якість не вказана", "Quality not stated")
    }

    /** "3 versions" / "3 версии" / "3 версії". */
    fun versionsCount(n: Int): String = when (lang()) {
        "ru" -> "$n ${plural(n, "версия", "версии", "версий")}"
        "uk" -> "$n ${plural(n, "версія", "версії", "версій")}"
        else -> "$n ${if (n == 1) "version" else "versions"}"
    }

    fun recommended(): String = pick("Рекомендуем", "Рекомендуємо", "Recommended")
    fun inTvApps(): String = pick("В приложениях телевизора", "У застосунках телевізора", "In TV apps")

    /** Localized voice-over tags, each capitalized. */
    fun voiceTags(info: KinoHubStreamInfo): List<String> =
        info.voices.map { voice(it).replaceFirstChar { c -> c.titlecase() } }

    /** All voice-overs in one capitalized line; null when there are none. */
    fun voicesText(info: KinoHubStreamInfo): String? =
        info.voices.joinToString(", ") { voice(it) }
            .ifEmpty { null }
            ?.replaceFirstChar { it.titlecase() }

    /** One-line audio summary, e.g. "Русский: дубляж  •  English". Null when unknown. */
    fun soundLine(info: KinoHubStreamInfo): String? {
        // With no languages and no voices there is nothing to summarise. The other cases still
        // always produce at least one part.
        if (info.languages.isEmpty() && info.voices.isEmpty()) return null
        // Voices are attached only to the Russian entry, or to the entry when it is the sole
        // language. For example, languages [en, ru] with voices [DUB] and a Russian UI give
        // "Английский  •  Русский: дубляж". If languages is empty, the ifEmpty branch yields a
        // single capitalized voice list instead.
        val parts = info.languages.map { lang ->
            val base = language(lang)
            if (lang == "ru" || info.languages.size == 1)
                info.voices.let { if (it.isNotEmpty()) "$base: ${it.joinToString(", ") { v -> voice(v) }}" else base }
            else base
        }.ifEmpty { listOf(info.voices.joinToString(", ") { voice(it) }.replaceFirstChar { c -> c.titlecase() }) }
        return parts.joinToString("  •  ")
    }

    fun soundParts(info: KinoHubStreamInfo): Pair<String?, String?> {
        // Callers get a pair of nulls rather than a null pair, so both halves can be read
        // directly.
        if (info.languages.isEmpty() && info.voices.isEmpty()) return null to null
        // UI language wins; then Russian or Ukrainian, then the first listed.
        val main = info.languages.firstOrNull { it == lang() }
            ?: info.languages.firstOrNull { it == "ru" || it == "uk" }
            ?: info.languages.firstOrNull()
        // main can be null only when languages is empty. The early return above means voices is
        // non-empty here, so the label is just the capitalized voice list.
        if (main == null) {
            return info.voices.joinToString(", ") { voice(it) }
                .replaceFirstChar { it.titlecase() } to null
        }
        // Every entry equal to main is dropped, duplicates included. The rest become " • "-joined
        // names, or null when nothing remains.
        val others = info.languages.filter { it != main }
            .map { language(it) }
            .joinToString("  •  ")
            .ifEmpty { null }
        // Worked case: languages [en, uk], an English UI and voices [DVO]. main is "en", and since
        // there are two languages and main is not "ru", the label is "English" with no voices. The
        // second half is "Ukrainian".
        return soundPartsLabel(info, main) to others
    }

    /** Primary audio label: the language name, with voices for Russian or a sole language. */
    private fun soundPartsLabel(info: KinoHubStreamInfo, lang: String): String {
        val base = language(lang)
        return if (lang == "ru" || info.languages.size == 1) {
            if (info.voices.isNotEmpty()) "$base: ${info.voices.joinToString(", ") { voice(it) }}" else base
        } else base
    }

    // ── Tile tokens ────────────────────────────────────────────────────

    fun range(r: KinoHubStreamInfo.Range): String = when (r) {
        KinoHubStreamInfo.Range.DV -> "Dolby Vision"
        KinoHubStreamInfo.Range.HDR10P -> "HDR10+"
        KinoHubStreamInfo.Range.HDR -> "HDR"
    }

    fun release(r: KinoHubStreamInfo.Release): String = when (r) {
        KinoHubStreamInfo.Release.REMUX -> "Remux"
        KinoHubStreamInfo.Release.BLURAY -> "Blu-ray Disc"
        KinoHubStreamInfo.Release.BLURAY_SOURCE -> "Blu-ray"
        KinoHubStreamInfo.Release.BDRIP -> "BDRip"
        KinoHubStreamInfo.Release.WEBDL -> "WEB-DL"
        KinoHubStreamInfo.Release.WEB -> "WEB"
        KinoHubStreamInfo.Release.WEBRIP -> "WEBRip"
        KinoHubStreamInfo.Release.TV -> "HDTV"
        KinoHubStreamInfo.Release.DVD -> "DVD"
        // CAM is the only release token that depends on the UI language.
        KinoHubStreamInfo.Release.CAM -> pick("Экранка", "Екранка", "Cam")
    }

    fun codec(c: KinoHubStreamInfo.Codec): String = when (c) {
        KinoHubStreamInfo.Codec.HEVC -> "HEVC"
        KinoHubStreamInfo.Codec.AVC -> "H.264"
        KinoHubStreamInfo.Codec.AV1 -> "AV1"
    }

    fun audio(a: KinoHubStreamInfo.Audio): String = when (a) {
        KinoHubStreamInfo.Audio.AAC -> "AAC"
        KinoHubStreamInfo.Audio.DTS -> "DTS"
        KinoHubStreamInfo.Audio.AC3 -> "AC-3"
        KinoHubStreamInfo.Audio.EAC3 -> "E-AC-3"
        KinoHubStreamInfo.Audio.ATMOS -> "Atmos"
        KinoHubStreamInfo.Audio.TRUEHD -> "TrueHD"
        KinoHubStreamInfo.Audio.FLAC -> "FLAC"
        KinoHubStreamInfo.Audio.LPCM -> "PCM"
        KinoHubStreamInfo.Audio.CH71 -> "7.1"
        KinoHubStreamInfo.Audio.CH51 -> "5.1"
        KinoHubStreamInfo.Audio.CH20 -> "2.0"
    }

    fun voice(v: KinoHubStreamInfo.Voice): String = when (v) {
        KinoHubStreamInfo.Voice.MVO -> pick("многоголосый", "багатоголосий", "multi-voice")
        KinoHubStreamInfo.Voice.DVO -> pick("двухголосый", "двоголосий", "two-voice")
        KinoHubStreamInfo.Voice.VO1 -> pick("одноголосый", "одноголосий", "single voice")
        KinoHubStreamInfo.Voice.DUB -> pick("дубляж", "дубляж", "dubbed")
        KinoHubStreamInfo.Voice.AMATEUR -> pick("любительский", "аматорський", "amateur")
        KinoHubStreamInfo.Voice.AUTHOR -> pick("авторский", "авторський", "author")
    }

    /** Short token for tiles: "RU" / "RU EN+". */
    fun languageTile(languages: List<String>, versionLanguage: String?): String? {
        // A version language overrides the list entirely, and the result is a single code.
        versionLanguage?.let { return languageTileCode(it) }
        if (languages.isEmpty()) return null
        // Only the first two codes are shown, and "+" marks any beyond them. ["ru","en","uk"]
        // gives "RU EN+".
        val head = languages.take(2).joinToString(" ") { languageTileCode(it) }
        val more = if (languages.size > 2) "+" else ""
        return head + more
    }

    /**
     * "uk" is shown as "UA". Any other code is cut to its first two letters and upper-cased.
     */
    private fun languageTileCode(lang: String): String = when (lang) {
        "uk" -> "UA"
        else -> lang.take(2).uppercase()
    }

    /** "ещё EN, UA": language codes other than the main one; null when none. */
    fun alsoLanguages(languages: List<String>, main: String?): String? {
        // With a null main, no code is removed, so every language appears in the list.
        val rest = languages.filter { it != main }.map {
            // Repeats the mapping in languageTileCode, so a change to one needs the same change in
            // the other.
            when (it) { "uk" -> "UA"; else -> it.take(2).uppercase() }
        }
        if (rest.isEmpty()) return null
        return pick("ещё", "ще", "also") + " " + rest.joinToString(", ")
    }

    /** Language name for a code in the UI language, capitalized. */
    fun language(code: String): String {
        // Names are rendered in the UI language, so "en" reads "английский" under a Russian UI,
        // then is capitalized using that same locale.
        val names = java.util.Locale.forLanguageTag(lang())
        val name = java.util.Locale.forLanguageTag(code).getDisplayLanguage(names)
        return name.replaceFirstChar { it.titlecase(names) }
    }

    /** File size: GB with one decimal from 1 GB up, whole MB below. */
    fun size(bytes: Long): String {
        // Units are binary, so 1 GB here is 1024³ bytes. 1,610,612,736 bytes gives 1.5, shown as
        // "1.5 GB", or "1,5 ГБ" because the format uses the UI locale.
        val gb = bytes / (1024.0 * 1024 * 1024)
        val formatter = java.util.Locale.forLanguageTag(lang())
        return if (gb >= 1) {
            "%.1f %s".format(formatter, gb, pick("ГБ", "ГБ", "GB"))
        } else {
            // Integer division truncates. 1.5 MiB shows as "1 MB", and anything under 1 MiB shows
            // as "0 MB".
            val mb = bytes / (1024 * 1024)
            "%d %s".format(formatter, mb, pick("МБ", "МБ", "MB"))
        }
    }

    fun upscaled(): String = pick("апскейл", "апскейл", "upscaled")

    fun camOnly(): String = pick("только экранки", "лише екранки", "cam only")

    /**
     * Returns the same strings as versionsCount for every language.
     */
    fun versions(n: Int): String = when (lang()) {
        "ru" -> "$n ${plural(n, "версия", "версии", "версий")}"
        "uk" -> "$n ${plural(n, "версія", "версії", "версій")}"
        else -> "$n ${if (n == 1) "version" else "versions"}"
    }

    fun works(n: Int): String = when (lang()) {
        "ru" -> "$n ${plural(n, "работа", "работы", "работ")}"
        "uk" -> "$n ${plural(n, "робота", "роботи", "робіт")}"
        else -> "$n ${if (n == 1) "title" else "titles"}"
    }

    // ── Empty state ────────────────────────────────────────────────────

    fun noVersionsTitle(): String =
        pick("Версий пока нет", "Версій поки немає", "No versions yet")

    fun noVersionsBody(): String = pick(
        "Версии приходят из подключённых источников. Новый источник добавляется с телефона за минуту.",
        "Версії надходять із підключених джерел. Нове джерело додається з телефона за хвилину.",
        "Versions come from connected sources. A new source can be added from your phone in a minute.",
    )

    fun noVersionsAction(): String =
        pick("Подключить источник", "Підключити джерело", "Connect a source")

    /** Torrent seeders: "21 раздаёт". */
    fun seeders(n: Int): String {
        // Zero gets its own phrase instead of going through the plural forms.
        if (n == 0) return pick("нет раздающих", "немає роздачі", "no seeders")
        return when (lang()) {
            "ru" -> "$n ${plural(n, "раздаёт", "раздают", "раздают")}"
            "uk" -> "$n ${plural(n, "роздає", "роздають", "роздають")}"
            else -> "$n ${if (n == 1) "seeder" else "seeders"}"
        }
    }

    // Russian/Ukrainian number agreement: 1 версия, 2 версии, 5 версий,
    // 21 версия, 11 версий, 12 версий.
    private fun plural(n: Int, one: String, few: String, many: String): String {
        // The last two digits decide the teen exceptions. 104 has mod10 4 and mod100 4, so it
        // takes "few". 112 has mod100 12, so it falls to "many". 111 has mod10 1 but mod100 11, so
        // it also takes "many".
        val mod10 = n % 10
        val mod100 = n % 100
        return when {
            mod10 == 1 && mod100 != 11 -> one
            mod10 in 2..4 && mod100 !in 12..14 -> few
            else -> many
        }
    }
}
