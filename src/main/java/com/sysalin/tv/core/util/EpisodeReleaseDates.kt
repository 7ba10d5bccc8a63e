package com.sysalin.tv.core.util

import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset

/**
 * The release moment of an episode as addons write it: an ISO instant ("2024-05-01T01:00:00.000Z"),
 * an offset date-time, or a bare date, read as midnight UTC. Null for blank or unreadable text.
 */
fun parseEpisodeReleaseInstant(value: String?): Instant? {
    val text = value?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return runCatching { Instant.parse(text) }.getOrNull()
        ?: runCatching { OffsetDateTime.parse(text).toInstant() }.getOrNull()
        ?: parseEpisodeReleaseLocalDate(text)?.atStartOfDay(ZoneOffset.UTC)?.toInstant()
}

/** The release day of an episode: the leading "yyyy-MM-dd" of [value], or null. */
fun parseEpisodeReleaseLocalDate(value: String): LocalDate? {
    val text = value.trim()
    if (text.length < 10) return null
    return runCatching { LocalDate.parse(text.take(10)) }.getOrNull()
}
