package com.sysalin.tv.ui.util

import java.util.Locale

/**
 * The English name of the language a code (ISO 639-1/-2 or a BCP 47 tag) stands for, or null when
 * the code names no known language.
 */
fun languageCodeToName(code: String): String? {
    val tag = code.trim().replace('_', '-')
    if (tag.isEmpty()) return null
    val locale = Locale.forLanguageTag(tag)
    val name = locale.getDisplayLanguage(Locale.ENGLISH)
    // An unknown code comes back as itself (or empty), which is not a name.
    return name.takeIf { it.isNotBlank() && !it.equals(locale.language, ignoreCase = true) }
}
