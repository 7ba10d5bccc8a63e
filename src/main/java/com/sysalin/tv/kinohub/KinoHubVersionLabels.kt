/*
 * Turns stream-version data into short user-facing strings in Russian, Ukrainian or English. Each
 * label passes its three translations to KinoHubStreamLabels.pick, which chooses the one to show,
 * and number formatting uses a Locale built from KinoHubStreamLabels.uiLanguage. Enum values from
 * KinoHubVersionSpec map directly to fixed phrases. Bitrates, reference ranges, durations, plural
 * counts and channel counts are formatted from numbers. gradeName and gradeReason read an
 * Assessment to build the headline and the explanation of a bitrate grade, and gradeReason reuses
 * mbps and range.
 */
package com.sysalin.tv.kinohub

import java.util.Locale

/**
 * Localised labels for describing stream versions, in Russian, Ukrainian and English.
 */
object KinoHubVersionLabels {

    private fun pick(ru: String, uk: String, en: String): String = KinoHubStreamLabels.pick(ru, uk, en)
    /**
     * Only decimal formatting in mbps and range uses this Locale, so the decimal separator follows
     * the UI language, e.g. "7,5" under a Russian tag.
     */
    private fun ui(): Locale = Locale.forLanguageTag(KinoHubStreamLabels.uiLanguage())

    fun proof(p: KinoHubVersionSpec.Proof, torrent: Boolean): String = when (p) {
        KinoHubVersionSpec.Proof.CONFIRMED -> pick("Подтверждено", "Підтверджено", "Confirmed")
        // For torrents the declared value comes from the release name rather than from the
        // source's own data, so the wording differs.
        KinoHubVersionSpec.Proof.DECLARED -> if (torrent) {
            pick("По названию раздачи", "За назвою роздачі", "From release name")
        } else {
            pick("По данным источника", "За даними джерела", "As the source states")
        }
        KinoHubVersionSpec.Proof.UNKNOWN -> pick("Неизвестно", "Невідомо", "Unknown")
    }

    fun unknown(): String = pick("неизвестно", "невідомо", "unknown")

    fun bestPicture(): String = pick("Лучшее качество", "Найкраща якість", "Best quality")

    fun optimal(): String = pick("Оптимально для этого ТВ", "Оптимально для цього ТБ", "Best for this TV")

    fun all(): String = pick("Все", "Усі", "All")

    fun compromise(c: KinoHubVersionSpec.Compromise): String = when (c) {
        KinoHubVersionSpec.Compromise.NO_NATIVE_VOICE ->
            pick(
                "Компромисс: нет русской и украинской озвучки",
                "Компроміс: немає російської та української озвучки",
                "Compromise: no Russian or Ukrainian audio"
            )
        KinoHubVersionSpec.Compromise.BELOW_FULL_HD ->
            pick(
                "Компромисс: ниже Full HD",
                "Компроміс: нижче Full HD",
                "Compromise: below Full HD"
            )
    }

    fun upscale(u: KinoHubVersionSpec.Upscale): String? = when (u) {
        KinoHubVersionSpec.Upscale.DECLARED ->
            pick("Апскейл: так указал источник", "Апскейл: так вказало джерело", "Upscaled, as the source states")
        KinoHubVersionSpec.Upscale.SUSPECTED ->
            pick(
                "Возможна ИИ-обработка: в названии AI-ремастер или RIFE",
                "Можлива ШІ-обробка: у назві AI-ремастер або RIFE",
                "Possibly AI-processed: AI remaster or RIFE in the name"
            )
        // Unknown upscale status has no label.
        KinoHubVersionSpec.Upscale.UNKNOWN -> null
    }

    fun native4kNote(): String = pick(
        "Надпись 4K и 3840×2160 не доказывают нативное 4K",
        "Напис 4K і 3840×2160 не доводять нативне 4K",
        "4K label and 3840×2160 do not prove native 4K"
    )

    fun sizeScope(s: KinoHubVersionSpec.SizeScope): String = when (s) {
        KinoHubVersionSpec.SizeScope.FILE -> pick("размер файла", "розмір файлу", "file size")
        KinoHubVersionSpec.SizeScope.PACKAGE ->
            pick("размер всей раздачи", "розмір усієї роздачі", "whole torrent size")
        KinoHubVersionSpec.SizeScope.UNKNOWN -> pick("размер", "розмір", "size")
    }

    /**
     * This label is not translated: 10 gives "10-bit".
     */
    fun bitDepth(b: Int): String = "$b-bit"

    fun totalBitrateNote(): String = pick(
        "общий средний поток по размеру и длительности, со звуком",
        "загальний середній потік за розміром і тривалістю, зі звуком",
        "average overall bitrate from size and runtime, audio included"
    )

    fun others(): String = pick("Остальные", "Решта", "Others")

    fun allLanguages(): String = pick("Все языки", "Усі мови", "All languages")

    /**
     * Both arguments are inserted as given: "4K" and 3 give "Other 4K versions · 3".
     */
    fun otherVersions(tier: String, n: Int): String =
        pick("Остальные версии $tier · $n", "Решта версій $tier · $n", "Other $tier versions · $n")

    fun video(): String = pick("Видео", "Відео", "Video")

    fun sound(): String = pick("Звук", "Звук", "Sound")

    fun file(): String = pick("Файл", "Файл", "File")

    fun grade(): String = pick("Оценка", "Оцінка", "Rating")

    fun mbps(v: Double): String {
        // Values of 10 or more drop decimals, smaller ones keep one: 23.4 gives "≈23 Mbit/s", 7.46
        // gives "≈7.5 Mbit/s".
        val number = if (v >= 10.0) String.format(ui(), "%.0f", v) else String.format(ui(), "%.1f", v)
        return "≈$number " + pick("Мбит/с", "Мбіт/с", "Mbit/s")
    }

    fun range(r: KinoHubVersionSpec.Reference): String {
        // Whole numbers lose their fraction, so a reference of 8.0 and 15.0 prints as "8–15" while
        // 2.5 keeps one decimal.
        fun n(d: Double) = if (d % 1.0 == 0.0) d.toInt().toString() else String.format(ui(), "%.1f", d)
        // An open reference has no real upper bound and is marked with "+", e.g. "40–60+".
        return "${n(r.low)}–${n(r.high)}" + if (r.open) "+" else ""
    }

    fun duration(minutes: Int): String {
        // 135 minutes gives "2 h 15 min", 120 gives "2 h" and 45 gives "45 min"; 0 takes the first
        // branch and gives "0 min".
        val h = minutes / 60
        val m = minutes % 60
        return when {
            h == 0 -> pick("$m мин", "$m хв", "$m min")
            m == 0 -> pick("$h ч", "$h год", "$h h")
            else -> pick("$h ч $m мин", "$h год $m хв", "$h h $m min")
        }
    }

    fun gradeName(a: KinoHubVersionSpec.Assessment): String {
        // Counts as above typical only for a HIGH grade with a closed reference whose high bound
        // the bitrate exceeds; a missing bitrate is treated as 0, so it never qualifies. With
        // reference 8–15 and 20 Mbit/s the result is "Above typical bitrate".
        val above = a.grade == KinoHubVersionSpec.Grade.HIGH && a.reference?.let {
            !it.open && (a.bitrateMbps ?: 0.0) > it.high
        } == true
        // A cinema recording takes priority over any grade; grades other than HIGH, BALANCED and
        // COMPRESSED fall through to "Bitrate unknown".
        return when {
            a.cam -> pick("Запись из кинотеатра", "Запис із кінотеатру", "Recorded in a cinema")
            above -> pick("Поток выше обычного", "Потік вищий за звичайний", "Above typical bitrate")
            a.grade == KinoHubVersionSpec.Grade.HIGH ->
                pick("Обычный поток", "Звичайний потік", "Typical bitrate")
            a.grade == KinoHubVersionSpec.Grade.BALANCED ->
                pick("Поток ниже обычного", "Потік нижчий за звичайний", "Below typical bitrate")
            a.grade == KinoHubVersionSpec.Grade.COMPRESSED ->
                pick("Поток вдвое ниже обычного", "Потік удвічі нижчий за звичайний", "Half the typical bitrate")
            else -> pick("Поток не оценить", "Потік не оцінити", "Bitrate unknown")
        }
    }

    /**
     * Returns early for a cam recording, a missing bitrate or a missing reference, in that order,
     * so the comparison sentence is built only when both numbers exist.
     */
    fun gradeReason(a: KinoHubVersionSpec.Assessment): String {
        if (a.cam) return pick("запись из кинотеатра", "запис із кінотеатру", "recorded in a cinema")
        val ref = a.reference
        val bitrate = a.bitrateMbps
            ?: return pick("нет размера или длительности, поток не посчитать", "немає розміру або тривалості, потік не порахувати", "no size or runtime to estimate the bitrate")
        if (ref == null) return pick("разрешение не указано, сравнить не с чем", "роздільність не вказана, порівняти немає з чим", "resolution not stated, nothing to compare with")
        val tail = when {
            a.grade == KinoHubVersionSpec.Grade.BALANCED ->
                pick(", здесь меньше", ", тут менше", ", lower here")
            a.grade == KinoHubVersionSpec.Grade.COMPRESSED ->
                pick(", здесь вдвое меньше", ", тут удвічі менше", ", half or less here")
            // Unlike gradeName, this branch does not check for a HIGH grade; it is reached for any
            // grade other than BALANCED or COMPRESSED.
            !ref.open && bitrate > ref.high ->
                pick(", здесь больше", ", тут більше", ", higher here")
            else -> ""
        }
        // With 20 Mbit/s, referenceLabel "1080p", a closed 8–15 reference and grade HIGH, the
        // English result is "≈20 Mbit/s on average; 1080p is usually 8–15, higher here".
        return pick("${mbps(bitrate)} в среднем", "${mbps(bitrate)} у середньому", "${mbps(bitrate)} on average") + "; " +
            pick("у ${a.referenceLabel} обычно ${range(ref)}", "у ${a.referenceLabel} зазвичай ${range(ref)}", "${a.referenceLabel} is usually ${range(ref)}") +
            tail
    }

    fun foundVariants(n: Int): String {
        // Plural form follows the last digits of the number.
        val mod10 = n % 10
        val mod100 = n % 100
        // Endings 2–4 take the "few" form except 12–14: 22 is few, 12 is many, 21 takes the
        // singular and 11 is many. English uses the same plural for both cases.
        val few = mod10 in 2..4 && (mod100 < 12 || mod100 >= 15)
        return when {
            mod10 == 1 && mod100 != 11 -> pick("$n найденный вариант", "$n знайдений варіант", "$n variant found")
            few -> pick("$n найденных варианта", "$n знайдені варіанти", "$n variants found")
            else -> pick("$n найденных вариантов", "$n знайдених варіантів", "$n variants found")
        }
    }

    /**
     * Same text as upscale(DECLARED), but the return type is non-null.
     */
    fun upscaled(): String = pick(
        "Апскейл: так указал источник",
        "Апскейл: так вказало джерело",
        "Upscaled, as the source states"
    )

    /**
     * The Russian and Ukrainian texts are identical; only the tier title from KinoHubStreamLabels
     * varies.
     */
    fun declaredWas(q: KinoHubStreamInfo.Quality): String = pick(
        "заявлено ${KinoHubStreamLabels.tierTitle(q)}",
        "заявлено ${KinoHubStreamLabels.tierTitle(q)}",
        "stated ${KinoHubStreamLabels.tierTitle(q)}"
    )

    /**
     * Common channel counts map to layout notation, so 6 gives "5.1"; any other count, e.g. 4,
     * gives "4 ch".
     */
    fun channels(n: Int): String = when (n) {
        1 -> "1.0"
        2 -> "2.0"
        6 -> "5.1"
        8 -> "7.1"
        else -> pick("$n кан.", "$n кан.", "$n ch")
    }

    fun heavy(): String = pick(
        "тяжёлый поток для торрента",
        "важкий потік для торрента",
        "heavy for torrent streaming"
    )

    /**
     * Season and episode numbers are inserted unchanged, with no zero padding.
     */
    fun season(season: Int, episode: Int): String = pick(
        "Сезон $season, серия $episode",
        "Сезон $season, серія $episode",
        "Season $season, episode $episode"
    )
}
