package com.sysalin.tv.kinohub

import java.util.Locale

/**
 * TMDB genre ids by the names addons give genres (TMDB's English and Russian names, plus common
 * aliases such as Cinemeta's "Sci-Fi"). Movies and shows number some genres apart: on TV, action
 * and adventure share one genre, as do science fiction and fantasy, and war and politics.
 */
object KinoHubGenres {
    private val movie: Map<String, Int> = mapOf(
        "action" to 28, "боевик" to 28,
        "adventure" to 12, "приключения" to 12,
        "animation" to 16, "мультфильм" to 16,
        "comedy" to 35, "комедия" to 35,
        "crime" to 80, "криминал" to 80,
        "documentary" to 99, "документальный" to 99,
        "drama" to 18, "драма" to 18,
        "family" to 10751, "семейный" to 10751,
        "fantasy" to 14, "фэнтези" to 14,
        "history" to 36, "история" to 36,
        "horror" to 27, "ужасы" to 27,
        "music" to 10402, "музыка" to 10402,
        "mystery" to 9648, "детектив" to 9648,
        "romance" to 10749, "мелодрама" to 10749,
        "science fiction" to 878, "sci-fi" to 878, "фантастика" to 878,
        "tv movie" to 10770, "телевизионный фильм" to 10770,
        "thriller" to 53, "триллер" to 53,
        "war" to 10752, "военный" to 10752,
        "western" to 37, "вестерн" to 37,
    )

    private val tv: Map<String, Int> = mapOf(
        "action & adventure" to 10759, "action" to 10759, "adventure" to 10759,
        "боевик и приключения" to 10759, "боевик" to 10759, "приключения" to 10759,
        "animation" to 16, "мультфильм" to 16,
        "comedy" to 35, "комедия" to 35,
        "crime" to 80, "криминал" to 80,
        "documentary" to 99, "документальный" to 99,
        "drama" to 18, "драма" to 18,
        "family" to 10751, "семейный" to 10751,
        "kids" to 10762, "детский" to 10762,
        "mystery" to 9648, "детектив" to 9648,
        "news" to 10763, "новости" to 10763,
        "reality" to 10764, "реалити-шоу" to 10764,
        "sci-fi & fantasy" to 10765, "science fiction" to 10765, "sci-fi" to 10765, "fantasy" to 10765,
        "нф и фэнтези" to 10765, "фантастика" to 10765, "фэнтези" to 10765,
        "soap" to 10766, "мыльная опера" to 10766,
        "talk" to 10767, "ток-шоу" to 10767,
        "war & politics" to 10768, "war" to 10768, "война и политика" to 10768, "военный" to 10768,
        "western" to 37, "вестерн" to 37,
    )

    /** The TMDB id of genre [raw] for shows ([tv]) or movies; null when TMDB has no such genre. */
    fun idFor(raw: String, tv: Boolean, language: String): Int? {
        val locale = Locale.forLanguageTag(language.ifBlank { "en" })
        val name = raw.trim().lowercase(locale)
        return (if (tv) this.tv else movie)[name]
    }
}
