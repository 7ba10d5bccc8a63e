package com.sysalin.tv.core.di

import com.sysalin.tv.LocaleCache

import java.util.Locale

/**
 * Trims and adds a trailing slash if missing, so " /v1 " becomes "/v1/". Blank input returns
 * fallback exactly as given.
 */
internal fun normalizedBaseUrl(rawUrl: String, fallback: String): String {
    val trimmed = rawUrl.trim()
    if (trimmed.isBlank()) return fallback
    return if (trimmed.endsWith('/')) trimmed else "$trimmed/"
}

/**
 * "__UNSET__" and "und" count as no tag and fall through to "en". "de-DE" yields "de-DE,en;q=0.7",
 * and "en-GB" is returned alone.
 */
internal fun buildAcceptLanguageHeader(): String {
    val preferredTag = LocaleCache.localeTag
        .takeIf { it.isNotBlank() && it != "__UNSET__" }
    val primaryTag = (preferredTag ?: Locale.getDefault().toLanguageTag())
        .takeIf { it.isNotBlank() && it != "und" }
        ?: "en"

    val primaryIsEnglish = primaryTag.equals("en", ignoreCase = true) ||
        primaryTag.startsWith("en-", ignoreCase = true)
    if (primaryIsEnglish) return primaryTag

    // For non-English locales, include English as a lower-priority fallback.
    return "$primaryTag,en;q=0.7"
}
