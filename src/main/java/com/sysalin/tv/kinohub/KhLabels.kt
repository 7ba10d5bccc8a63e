/*
 * Supplies every user-facing string of the version sheet. Each function hands a Russian, Ukrainian
 * and English variant to one shared picker, so all three languages stay side by side. Some labels
 * insert numbers or caller text into the template. Others turn catalog enums (release origin,
 * sort, facet, size band, fit verdict) into words. A few badge words and the HDR facet name skip
 * the picker and are the same in every language.
 */
package com.sysalin.tv.kinohub

/**
 * Labels of the version sheet in Russian, Ukrainian and English.
 */
internal object KhLabels {

    /**
     * Every translated label goes through this one helper, which passes the variants on in the
     * order ru, uk, en. Keep that order when adding a label, or the wrong language will be shown.
     */
    private fun pick(ru: String, uk: String, en: String): String =
        KinoHubStreamLabels.pick(ru, uk, en)

    // Sheet frame.
    fun chooseVersion() = pick("Выбор версии", "Вибір версії", "Choose a version")

    fun watchThis() = pick("Смотреть эту версию", "Дивитися цю версію", "Watch this version")

    fun watchedThis() = pick("Вы смотрели эту версию", "Ви дивилися цю версію", "You watched this version")

    fun lastVersionMissing() = pick(
        "Версия, которую вы смотрели, сейчас не найдена. Выберите другую.",
        "Версію, яку ви дивилися, зараз не знайдено. Оберіть іншу.",
        "The version you watched isn't available now. Choose another one.",
    )

    fun details() = pick("Подробнее", "Докладніше", "Details")

    fun back() = pick("Назад", "Назад", "Back")

    fun retry() = pick("Повторить", "Повторити", "Retry")

    /**
     * The surrounding spaces are part of the word, so callers can join two phrases with it
     * directly and add no padding of their own.
     */
    fun and() = pick(" и ", " і ", " and ")

    fun seeding() = pick("раздают", "роздають", "seeding")

    fun seedersUnknown() = pick("раздающие неизвестны", "роздачі невідомі", "seeders unknown")

    fun averageEstimate() = pick("средний поток, оценка", "середній потік, оцінка", "average bitrate, estimate")

    fun averageEstimateShort() = pick("средний, оценка", "середній, оцінка", "average, estimate")

    fun searching() = pick("Ищем варианты…", "Шукаємо варіанти…", "Looking for variants…")

    fun searchingMore() = pick("ищем ещё", "шукаємо ще", "still searching")

    /**
     * A null tier drops the "in …" clause. For example, rest(12, null) gives "Other 12" in
     * English, while a non-null tier is inserted as given after "in".
     */
    fun rest(n: Int, tier: String?) = if (tier != null) pick(
        "Остальные $n в $tier",
        "Решта $n у $tier",
        "Other $n in $tier",
    ) else pick("Остальные $n", "Решта $n", "Other $n")

    fun restNote() = pick("лучшие сверху", "найкращі зверху", "best first")

    fun hdrUnknown() = pick("HDR не указан", "HDR не вказано", "HDR not stated")

    fun confirmedInFile() = pick("✓ проверено в файле", "✓ перевірено у файлі", "✓ checked in the file")

    fun noVoice() = pick("Озвучка не указана", "Озвучку не вказано", "Audio not stated")

    fun noStudio() = pick("студия не указана", "студію не вказано", "studio not stated")

    fun noType() = pick("тип озвучки не указан", "тип озвучки не вказано", "audio type not stated")

    fun original() = pick("оригинал", "оригінал", "original")

    fun languageUnknown() = pick("язык не указан", "мову не вказано", "language not stated")

    /**
     * The text is inserted as is and is not translated here. Only the "also" word around it
     * changes with the language.
     */
    fun also(text: String) = pick("ещё $text", "ще $text", "also $text")

    /**
     * Russian and Ukrainian nouns take three plural forms after a number, chosen by the last one
     * and last two digits. English uses "and $n more" in every branch.
     */
    fun andMoreLanguages(n: Int): String = when {
        // Singular form for numbers ending in 1, except those ending in 11. For example, 1 and 21
        // both give "язык", but 11 does not.
        n % 10 == 1 && n % 100 != 11 -> pick("и ещё $n язык", "і ще $n мова", "and $n more")
        // Few-form for numbers ending in 2–4, except 12–14. For example, 22 gives "языка", while
        // 12 fails the second test and falls through to "языков". Zero and negative numbers also
        // reach the else branch, because Kotlin's % keeps the sign.
        n % 10 in 2..4 && n % 100 !in 12..14 -> pick("и ещё $n языка", "і ще $n мови", "and $n more")
        else -> pick("и ещё $n языков", "і ще $n мов", "and $n more")
    }

    fun noOrigin() = pick("происхождение не указано", "походження не вказано", "origin not stated")

    fun codecWord() = pick("кодек", "кодек", "codec")

    fun bitDepthWord() = pick("битность", "бітність", "bit depth")

    /**
     * The same word list feeds all three templates, and the words themselves are not translated
     * here. Only the joiner and the trailing phrase change. For example, ["codec", "bit depth"]
     * gives "codec and bit depth not stated".
     */
    fun notStated(words: List<String>): String {
        val ru = words.joinToString(" и ") { it } + " не указаны"
        val uk = words.joinToString(" і ") { it } + " не вказано"
        val en = words.joinToString(" and ") { it } + " not stated"
        return pick(ru, uk, en)
    }

    fun aboutVersion() = pick("Подробнее о версии", "Докладніше про версію", "About this version")

    fun track() = pick("Дорожка", "Доріжка", "Track")

    fun bitrate() = pick("Поток", "Потік", "Bitrate")

    fun estimate() = pick("оценка", "оцінка", "estimate")

    fun notMeasured() = pick(
        "Это не измерение картинки: плеер проверит файл после запуска.",
        "Це не вимірювання картинки: плеєр перевірить файл після запуску.",
        "This is not a picture measurement: the player checks the file after it starts.",
    )

    fun upscale() = pick("Апскейл", "Апскейл", "Upscale")

    fun noUpscale() = pick(
        "не заявлен и не замечен в названии",
        "не заявлено і не помічено в назві",
        "not stated or spotted in the name",
    )

    fun release() = pick("Раздача", "Роздача", "Release")

    fun heavyLong(mbps: Int) = pick(
        "Тяжёлый файл: ориентир по интернету ≈${mbps}\u00a0Мбит\u2060/\u2060с, оценка",
        "Важкий файл: орієнтир щодо інтернету ≈${mbps}\u00a0Мбіт\u2060/\u2060с, оцінка",
        "Heavy file: aim for ≈${mbps}\u00a0Mbps internet (estimate)",
    )

    // Fixed English badge words, the same in every language.
    fun vision() = "VISION"

    fun atmos() = "ATMOS"

    /**
     * The embedded newline splits the badge into two lines wherever the text is drawn multi-line.
     */
    fun ultraHd() = "ULTRA\nHD"

    fun checked() = pick("проверено", "перевірено", "checked")

    // Compatibility summary and headings.
    fun tvCan() = pick("✓ Ваш телевизор это умеет", "✓ Ваш телевізор це вміє", "✓ Your TV supports this")

    fun tvCannot() = pick(
        "Ваш телевизор этого не умеет: покажет запасной вариант или обычную картинку",
        "Ваш телевізор цього не вміє: покаже запасний варіант або звичайну картинку",
        "Your TV does not support this",
    )

    fun inThisVersion() = pick("В этой версии", "У цій версії", "In this version")

    fun otherTerms() = pick("Остальные понятия", "Інші поняття", "Other terms")

    fun quality() = pick("Качество", "Якість", "Quality")

    fun picture() = pick("Картинка", "Картинка", "Picture")

    fun sdrWords() = pick("обычная, без HDR", "звичайна, без HDR", "standard, no HDR")

    fun videoSource() = pick("Откуда видео", "Звідки відео", "Video source")

    /**
     * This is an exhaustive when used as an expression with no else branch. Adding a Release
     * constant will not compile until it gets words here.
     */
    fun originWords(o: KinoHubStreamInfo.Release) = when (o) {
        KinoHubStreamInfo.Release.REMUX ->
            pick("копия с диска без пережатия", "копія з диска без перетиснення", "disc copy, not re-encoded")
        KinoHubStreamInfo.Release.BLURAY ->
            pick("диск Blu-ray целиком", "диск Blu-ray цілком", "full Blu-ray disc")
        // Used where only the Blu-ray origin is known, so the wording stays neutral on whether the
        // file was re-encoded. WEB below uses the same pattern.
        KinoHubStreamInfo.Release.BLURAY_SOURCE ->
            pick(
                "с Blu-ray, пережато или нет, не сказано",
                "з Blu-ray, не сказано, чи перестиснуто",
                "from Blu-ray, not stated whether re-encoded",
            )
        KinoHubStreamInfo.Release.BDRIP ->
            pick("пережато с Blu-ray", "перетиснуто з Blu-ray", "re-encoded from Blu-ray")
        KinoHubStreamInfo.Release.WEBDL ->
            pick("файл стримингового сервиса", "файл стримінгового сервісу", "streaming service file")
        KinoHubStreamInfo.Release.WEB ->
            pick(
                "из интернета, нетронутый или пересжатый, не сказано",
                "з інтернету, не сказано, чи перестиснений",
                "from the web, not stated whether re-encoded",
            )
        KinoHubStreamInfo.Release.WEBRIP ->
            pick("запись со стримингового сервиса", "запис зі стримінгового сервісу", "recorded from a streaming service")
        KinoHubStreamInfo.Release.TV ->
            pick("запись с телевидения", "запис із телебачення", "recorded from TV")
        KinoHubStreamInfo.Release.DVD -> pick("с DVD", "з DVD", "from DVD")
        KinoHubStreamInfo.Release.CAM ->
            pick("запись из кинотеатра", "запис із кінотеатру", "recorded in a cinema")
    }

    /**
     * The bit count is inserted as a plain number, so bits(10) gives "10-bit" in English.
     */
    fun bits(b: Int) = pick("$b бит", "$b біт", "$b-bit")

    fun codec() = pick("Кодек", "Кодек", "Codec")

    fun duration() = pick("Длительность", "Тривалість", "Runtime")

    fun seedingNow() = pick("Раздают", "Роздають", "Seeding")

    fun source() = pick("Источник", "Джерело", "Source")

    fun average() = pick("средний поток", "середній потік", "average bitrate")

    fun ruVoice() = pick("Русская озвучка", "Російська озвучка", "Russian audio")

    /**
     * Only the exact code "uk" yields Ukrainian. Every other code, including unexpected ones, is
     * labelled Russian.
     */
    fun voiceLanguage(code: String) = when (code) {
        "uk" -> pick("Украинский", "Український", "Ukrainian")
        else -> pick("Русский", "Російський", "Russian")
    }

    fun ukVoice() = pick("Украинская озвучка", "Українська озвучка", "Ukrainian audio")

    // Sections.
    fun allFound() = pick("Все найденные версии", "Усі знайдені версії", "All found versions")

    /**
     * Both counts are inserted as passed. Nothing here checks that n does not exceed total.
     */
    fun shownOf(n: Int, total: Int) = pick(
        "показано $n из $total",
        "показано $n з $total",
        "showing $n of $total",
    )

    /**
     * When a tier is given, the message names it and points to all qualities as a way out. Without
     * a tier, it only suggests resetting or changing the filter.
     */
    fun nothingFiltered(tier: String?) = if (tier != null) pick(
        "В $tier с этими фильтрами версий нет. Сбросьте фильтр или посмотрите во всех качествах.",
        "У $tier з цими фільтрами версій немає. Скиньте фільтр або подивіться в усіх якостях.",
        "No $tier versions match these filters. Reset or look in all qualities.",
    ) else pick(
        "По этим фильтрам версий нет. Сбросьте фильтр или выберите другой.",
        "За цими фільтрами версій немає. Скиньте фільтр або оберіть інший.",
        "No versions match these filters. Reset or choose another filter.",
    )

    // Fit explanations: null when the version suits the device, otherwise
    // what the viewer can expect on this TV.
    fun fit(s: KinoHubVersionSpec.Spec, d: KinoHubDevice): String? =
        when (KinoHubVersionSpec.fit(s, d)) {
            // A null result means the version suits the device, so callers show no warning line.
            KinoHubVersionSpec.Fit.OK -> null
            // The wording says "may not play", because this verdict comes from
            // KinoHubVersionSpec.fit and not from a playback attempt.
            KinoHubVersionSpec.Fit.NO -> pick(
                "Этот телевизор может не воспроизвести: нет нужного декодера",
                "Цей телевізор може не відтворити: немає потрібного декодера",
                "This TV may not play it: no suitable decoder",
            )
            // The Dolby Vision message is chosen only when the range value equals the exact string
            // "Dolby Vision". Any other range value under CAUTION gets the no-HDR-screen text.
            KinoHubVersionSpec.Fit.CAUTION -> when (s.range.value) {
                "Dolby Vision" -> pick(
                    "Dolby Vision этот ТВ не показывает: цвета по базовому слою",
                    "Dolby Vision цей ТБ не показує: кольори за базовим шаром",
                    "This TV has no Dolby Vision: colours follow the base layer",
                )
                else -> pick(
                    "Экран без HDR: картинку пересчитает телевизор",
                    "Екран без HDR: картинку перерахує телевізор",
                    "No HDR screen: the TV will convert the picture",
                )
            }
            // This verdict is about a wasted download, not about playback. The text therefore
            // warns about file weight rather than failure.
            KinoHubVersionSpec.Fit.NO_GAIN -> pick(
                "Экран Full HD: 4K выглядит как Full HD, а файл тяжелее",
                "Екран Full HD: 4K виглядає як Full HD, а файл важчий",
                "Full HD screen: 4K looks like Full HD but is heavier",
            )
        }

    fun showAllTiers(n: Int) = pick(
        "Показать во всех качествах: $n",
        "Показати в усіх якостях: $n",
        "Show in all qualities: $n",
    )

    fun reset() = pick("Сбросить фильтры", "Скинути фільтри", "Reset filters")

    // Sort line.
    fun sortTitle() = pick("Порядок", "Порядок", "Order")

    /**
     * This exhaustive when lists all three Sort constants. A new sort order must get a label here
     * before the code compiles.
     */
    fun sort(s: KinoHubVersionCatalog.Sort) = when (s) {
        KinoHubVersionCatalog.Sort.BEST -> pick("лучшие для просмотра", "найкращі для перегляду", "best to watch")
        KinoHubVersionCatalog.Sort.QUALITY -> pick("по качеству", "за якістю", "by quality")
        KinoHubVersionCatalog.Sort.SEEDERS -> pick("по раздающим", "за роздачами", "by seeders")
    }

    // Filter chips.
    fun facet(f: KinoHubVersionCatalog.Facet) = when (f) {
        KinoHubVersionCatalog.Facet.STUDIO -> pick("Студия", "Студія", "Studio")
        KinoHubVersionCatalog.Facet.RANGE -> "HDR"
        KinoHubVersionCatalog.Facet.CODEC -> pick("Кодек", "Кодек", "Codec")
        KinoHubVersionCatalog.Facet.SIZE -> pick("Размер", "Розмір", "Size")
        KinoHubVersionCatalog.Facet.SOURCE -> pick("Источник", "Джерело", "Source")
    }

    /**
     * Only SIZE uses the "any" wording. STUDIO and the else branch return identical text, so
     * further facets fall back to "all".
     */
    fun facetAll(f: KinoHubVersionCatalog.Facet) = when (f) {
        KinoHubVersionCatalog.Facet.STUDIO -> pick("все", "усі", "all")
        KinoHubVersionCatalog.Facet.SIZE -> pick("любой", "будь-який", "any")
        else -> pick("все", "усі", "all")
    }

    /**
     * Turns a raw facet value from the catalog into chip text. The unstated marker is handled
     * first. Size values are then mapped from band names, and all other values are returned
     * unchanged.
     */
    fun facetValue(f: KinoHubVersionCatalog.Facet, v: String): String {
        // "?" marks a value the release does not state.
        if (v == "?") {
            // Each facet has its own "not stated" phrase, so the chip reads naturally next to the
            // facet name.
            return when (f) {
                KinoHubVersionCatalog.Facet.STUDIO -> pick("студия не указана", "студію не вказано", "studio not stated")
                KinoHubVersionCatalog.Facet.RANGE -> pick("HDR не указан", "HDR не вказано", "HDR not stated")
                KinoHubVersionCatalog.Facet.CODEC -> pick("кодек не указан", "кодек не вказано", "codec not stated")
                KinoHubVersionCatalog.Facet.SIZE -> pick("размер не указан", "розмір не вказано", "size not stated")
                KinoHubVersionCatalog.Facet.SOURCE -> pick("источник не указан", "джерело не вказано", "source not stated")
            }
        }
        // The "?" check above returns early, so the marker never reaches SizeBand.valueOf.
        return when (f) {
            // valueOf needs v to be the exact name of a SizeBand constant, such as "UNDER_10". Any
            // other string throws IllegalArgumentException.
            KinoHubVersionCatalog.Facet.SIZE -> when (KinoHubVersionCatalog.SizeBand.valueOf(v)) {
                KinoHubVersionCatalog.SizeBand.UNDER_10 ->
                    pick("до 10 ГБ", "до 10 ГБ", "under 10 GB")
                KinoHubVersionCatalog.SizeBand.FROM_10_TO_30 ->
                    pick("10\u201330 ГБ", "10\u201330 ГБ", "10\u201330 GB")
                KinoHubVersionCatalog.SizeBand.OVER_30 ->
                    pick("больше 30 ГБ", "понад 30 ГБ", "over 30 GB")
            }
            else -> v
        }
    }

    fun actualResolution() = pick("В файле", "У файлі", "In the file")

    /**
     * If a declared value is given, it is appended after "stated" so the viewer can compare it
     * later. With null, only the not-yet-checked note remains.
     */
    fun notCheckedYet(declared: String?) = if (declared != null) pick(
        "разрешение ещё не проверено, заявлено $declared",
        "роздільність ще не перевірено, заявлено $declared",
        "resolution not checked yet, stated $declared",
    ) else pick(
        "разрешение ещё не проверено",
        "роздільність ще не перевірено",
        "resolution not checked yet",
    )

    // Facts grid.

    fun languages() = pick("Языки звука", "Мови звуку", "Audio languages")

    fun moreLanguages() = pick("Ещё языки", "Ще мови", "More languages")

    fun subtitlesLabel() = pick("Субтитры", "Субтитри", "Subtitles")

    fun subtitlesNotStated() = pick(
        "в названии не указаны",
        "у назві не вказано",
        "not stated in the name",
    )

    /**
     * Tabs are matched by exact uppercase keys. Any other name, including a misspelled key, falls
     * through to the "File and release" label.
     */
    fun tab(name: String) = when (name) {
        "SOUND" -> pick("Звук", "Звук", "Sound")
        "VIDEO" -> pick("Видео", "Відео", "Video")
        "LANGUAGES" -> pick("Языки", "Мови", "Languages")
        "GUIDE" -> pick("Что это значит", "Що це означає", "What it means")
        else -> pick("Файл и раздача", "Файл і роздача", "File and release")
    }
}
