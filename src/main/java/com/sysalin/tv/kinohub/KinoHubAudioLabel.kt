package com.sysalin.tv.kinohub

/**
 * Читаемое описание аудио-дорожки для выбора в плеере. Вытаскивает смысл из
 * «свалки стоп-слов», в которой провайдеры пишут дорожки:
 *  - тип звука (дубляж / многоголосая / закадровый и т.п.) — из стоп-слов name;
 *  - студия/перевод — остаток name после убыли общих слов;
 *  - язык — через [languageName] по коду языка;
 *  - tech-описание — из channelCount/codec/sampleRate.
 *
 * Чистая логика без Android-зависимостей.
 */
object KinoHubAudioLabel {
    enum class Kind { DUB, MULTI, TWO, SINGLE, OFFSCREEN, ORIGINAL }

    data class Label(val title: String, val kind: String?, val tech: String?)

    /**
     * Слова типа дорожки в свалке имени (рус/укр/англ). Тип определяет первое
     * совпадение в порядке списка; кириллица — стеммы с `\p{L}*`, чтобы
     * узнавались разные окончания.
     */
    private val kindWords: List<Pair<Kind, Regex>> = listOf(
        // оригинал/оригінал с любым окончанием
        Kind.ORIGINAL to Regex("(?iu)(?<!\\p{L})(original|orig|оригинал\\p{L}*|оригінал\\p{L}*)(?!\\p{L})"),
        // дубляж/дублированный/дубльований
        Kind.DUB to Regex("(?iu)(?<!\\p{L})(dub|dubbing|dubbed|дубляж|дубл\\p{L}*|дубльован\\p{L}*)(?!\\p{L})"),
        // многоголосая/багатоголоса
        Kind.MULTI to Regex("(?iu)(?<!\\p{L})(mvo|многоголос\\p{L}*|багатоголос\\p{L}*|multi[- ]?voice)(?!\\p{L})"),
        // двухголосая/двоголоса
        Kind.TWO to Regex("(?iu)(?<!\\p{L})(dvo|двухголос\\p{L}*|двоголос\\p{L}*)(?!\\p{L})"),
        // одноголосая, авторский/авторський
        Kind.SINGLE to Regex("(?iu)(?<!\\p{L})(avo|vo|одноголос\\p{L}*|авторск\\p{L}*|авторськ\\p{L}*)(?!\\p{L})"),
        // закадровый/закадровий
        Kind.OFFSCREEN to Regex("(?iu)(?<!\\p{L})(закадров\\p{L}*|закадр\\p{L}*)(?!\\p{L})"),
    )
    // мусор, не несущий смысла: языки, кодеки, каналы, битрейты, слова «дорожка/перевод/озвучка»
    private val noise = Regex(
        "(?iu)(?<!\\p{L})(" +
            "rus|russian|русск\\p{L}*|рус|" +
            "ukr|ukrainian|украинск\\p{L}*|українськ\\p{L}*|укр|" +
            "eng|english|английск\\p{L}*|англійськ\\p{L}*|" +
            "audio|track|звук|дорожка|доріжка|перевод|переклад|озвучк\\p{L}*|озвучуванн\\p{L}*|" +
            "профессиональн\\p{L}*|професійн\\p{L}*|любительск\\p{L}*|аматорськ\\p{L}*|" +
            "stereo|mono|surround|ac-?3|e-?ac-?3|eac3|dts(-hd)?|truehd|atmos|aac|flac|opus|mp3|" +
            "\\d\\.\\d|\\d+ ?ch|\\d+ ?kbps|\\d+ ?кбит/с" +
        ")(?!\\p{L})",
    )

    /**
     * [name] — сырое имя дорожки (с tech-хвостом), [language] — код языка
     * ("und" и пустой считаются неуказанными), [languageName] — локализованное
     * название языка по коду (капитализация — здесь), [ui] — "ru"/"uk"/"en".
     */
    fun of(
        name: String,
        language: String?,
        codec: String?,
        channelCount: Int?,
        sampleRate: Int?,
        languageName: (String?) -> String?,
        ui: String,
    ): Label {
        // tech-хвост `"(Dub, 6ch, A_TRUEHD)"` режем только если внутри реальный tech
        // (кодек/каналы) — так скобки с названием студии не теряются.
        val rawName = stripTechSuffix(name, codec)
        // The first match in list order wins, so a name containing both "original" and "dub"
        // counts as ORIGINAL.
        val kind = kindWords.firstOrNull { it.second.containsMatchIn(rawName) }?.first
        // This uses the raw language code, before "und" and blank are filtered, so the localized
        // language name is removed from the studio text.
        val studio = studioOf(rawName, language?.let(languageName))

        // This shadows the parameter, and from here on `language` is the display string for the
        // title.
        val language = language
            ?.takeIf { it.isNotBlank() && it != "und" }
            ?.let(languageName)
            ?.replaceFirstChar { it.uppercase() }
            ?: pick(ui, "Язык не указан", "Мову не вказано", "Language not set")

        // The title falls back from the studio to the kind's short name, and then to "studio not
        // set".
        val track = studio ?: kind?.let { kindTitle(it, ui, capitalized = true) }
            ?: pick(ui, "Студия не указана", "Студію не вказано", "Studio not set")

        // If the studio is unknown, the kind already fills the title, so the second line only
        // flags the missing studio. ORIGINAL gets no second line.
        val kindLabel = when {
            studio != null && kind != null -> kindTitle(kind, ui, capitalized = false)
            studio == null && kind != null && kind != Kind.ORIGINAL ->
                pick(ui, "Студия не указана", "Студію не вказано", "Studio not set")
            else -> null
        }
        // Example: 6 channels, "A_TRUEHD" and 48000 give "5.1 · A_TRUEHD · 48 kHz". Integer
        // division turns 44100 into "44 kHz".
        val tech = listOfNotNull(channelCount?.let(::channels), codec?.takeIf { it.isNotBlank() }, sampleRate?.takeIf { it > 0 }?.let { "${it / 1000} kHz" })
            .joinToString(" · ")
            .takeIf { it.isNotBlank() }
        return Label(title = "$language · $track", kind = kindLabel, tech = tech)
    }

    /**
     * Срезает финальную скобку, ТОЛЬКО если она выглядит как tech-описание
     * (внутри кодек/каналы, например `(Dub, 6ch, A_TRUEHD)`). Скобки с
     * названием студии остаются. Иначе имя только обрезается по пробелам.
     */
    internal fun stripTechSuffix(name: String, codec: String?): String {
        // Only a final group without nested brackets is considered.
        val m = Regex("\\s*\\(([^()]*)\\)\\s*$").find(name) ?: return name.trim()
        val inner = m.groupValues[1]
        val isTech = (codec != null && inner.contains(codec, ignoreCase = true)) ||
            Regex("(?i)(mono|stereo|\\d\\.\\d|\\d+ ?ch)").containsMatchIn(inner)
        // Example: "Studio (Dub, 6ch, A_TRUEHD)" becomes "Studio".
        return if (isTech) name.substring(0, m.range.first).trim() else name.trim()
    }

    internal fun studioOf(raw: String, languageName: String?): String? {
        var s = raw
        // Kind words go first, so they never end up in the studio name.
        for ((_, re) in kindWords) s = s.replace(re, " ")
        s = s.replace(noise, " ")
        // локализованное название языка тоже мусор
        languageName?.takeIf { it.isNotBlank() }?.let { ln ->
            s = s.replace(Regex("(?iu)(?<!\\p{L})${Regex.escape(ln)}(?!\\p{L})"), " ")
        }
        s = s.replace(Regex("[\\[\\](){}|/,;:«»\"]+"), " ")
        // Dashes are dropped only as separators or at the edges, so a hyphen inside a word stays.
        s = s.replace(Regex("\\s*[-\u2010\u2011\u2012\u2013\u2014\u2015]+\\s+|^\\s*[-\u2010\u2011\u2012\u2013\u2014\u2015]+|[-\u2010\u2011\u2012\u2013\u2014\u2015]+\\s*$"), " ")
        s = s.replace(Regex("\\s+"), " ").trim()
        // Leftovers shorter than two characters or without a letter mean there is no studio.
        return s.takeIf { it.length >= 2 && it.any(Char::isLetter) }
    }

    /**
     * Unlisted counts read as "n ch", so 3 becomes "3 ch".
     */
    private fun channels(n: Int): String = when (n) {
        1 -> "1.0"
        2 -> "2.0"
        6 -> "5.1"
        8 -> "7.1"
        else -> "$n ch"
    }

    /** имя типа звука на языке интерфейса; [capitalized] — краткая форма для начала заголовка. */
    fun kindTitle(kind: Kind, ui: String, capitalized: Boolean): String = when (kind) {
        // `capitalized` changes only MULTI, TWO and SINGLE.
        Kind.DUB -> pick(ui, "Дубляж", "Дубляж", "Dubbing")
        Kind.MULTI -> when {
            capitalized -> pick(ui, "Многоголосая", "Багатоголоса", "Multi-voice")
            else -> pick(ui, "Многоголосая озвучка", "Багатоголоса озвучка", "Multi-voice voice-over")
        }
        Kind.TWO -> when {
            capitalized -> pick(ui, "Двухголосая", "Двоголоса", "Two-voice")
            else -> pick(ui, "Двухголосая озвучка", "Двоголоса озвучка", "Two-voice voice-over")
        }
        Kind.SINGLE -> when {
            capitalized -> pick(ui, "Одноголосая", "Одноголоса", "Single-voice")
            else -> pick(ui, "Одноголосая озвучка", "Одноголоса озвучка", "Single-voice voice-over")
        }
        Kind.OFFSCREEN -> pick(ui, "Закадровый перевод", "Закадровий переклад", "Voice-over")
        Kind.ORIGINAL -> pick(ui, "Оригинал", "Оригінал", "Original")
    }

    /**
     * Any UI code other than "uk" or "en" falls back to Russian.
     */
    private fun pick(ui: String, ru: String, uk: String, en: String): String = when (ui) {
        "uk" -> uk
        "en" -> en
        else -> ru
    }
}
