package com.sysalin.tv.ui.util

import java.util.Locale

/**
 * The English name of the language a code (ISO 639-1/-2 or a BCP 47 tag) stands for, or null when
 * the code names no known language.
 */
fun languageCodeToName(code: String): String? {
    val tag = code.trim().replace('_', '-')
    if (tag.isEmpty()) return null
    val parsed = Locale.forLanguageTag(tag)
    // A three-letter code is looked up through the two-letter code it corresponds to, when one exists.
    val locale = Locale.getISOLanguages()
        .firstOrNull { parsed.language.length == 3 && Locale(it).isO3Language.equals(parsed.language, ignoreCase = true) }
        ?.let { Locale(it) } ?: parsed
    val name = locale.getDisplayLanguage(Locale.ENGLISH)
    // An unknown code comes back as itself (or empty), which is not a name.
    return name.takeIf { it.isNotBlank() && !it.equals(locale.language, ignoreCase = true) }
}
