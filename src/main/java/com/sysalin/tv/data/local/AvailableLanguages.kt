package com.sysalin.tv.data.local

import java.util.Locale

/** A language the settings pickers offer, by its IETF code ("en", "pt-BR"). */
data class LanguageOption(val code: String)

/** The language's name in the device language, e.g. "German" for "de"; the code when unknown. */
fun LanguageOption.getDisplayName(): String {
    val locale = Locale.getDefault()
    val name = Locale.forLanguageTag(code).getDisplayName(locale)
    return name.ifBlank { code }.replaceFirstChar { if (it.isLowerCase()) it.titlecase(locale) else it.toString() }
}

/** Subtitle and audio languages; the codes match the language tags of media tracks. */
val AVAILABLE_SUBTITLE_LANGUAGES: List<LanguageOption> = listOf(
    "ar", "bg", "bn", "ca", "cs", "da", "de", "el", "en", "es", "et", "fa", "fi", "fr", "he", "hi",
    "hr", "hu", "id", "it", "ja", "ko", "lt", "lv", "ms", "nl", "no", "pl", "pt", "pt-BR", "ro",
    "ru", "sk", "sl", "sr", "sv", "th", "tr", "uk", "vi", "zh", "zh-TW",
).map(::LanguageOption)

/** Languages TMDB serves metadata in. */
val AVAILABLE_TMDB_LANGUAGES: List<LanguageOption> = listOf(
    "ar", "bg", "cs", "da", "de", "el", "en", "es", "fi", "fr", "he", "hi", "hu", "id", "it", "ja",
    "ko", "nl", "no", "pl", "pt", "pt-BR", "ro", "ru", "sk", "sv", "th", "tr", "uk", "vi", "zh",
).map(::LanguageOption)
