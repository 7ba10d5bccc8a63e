package com.sysalin.tv.core.streams

import com.sysalin.tv.domain.model.StreamBadge
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * A badge filter with its pattern compiled once (see [StreamBadgeMatcher.compile]). Each thread
 * reuses one [Matcher] of the pattern, reset per candidate.
 */
class CompiledStreamBadgeFilter(
    val name: String,
    val badge: StreamBadge,
    val pattern: Pattern,
    /** Lower-case text every match must contain, when the pattern implies one. */
    val literalHint: String?,
    val groupId: String,
) {
    val threadLocalMatcher: ThreadLocal<Matcher?> = ThreadLocal.withInitial { pattern.matcher("") }
}

/** Badges that look the same share this key: they are shown once and pooled as one instance. */
fun dedupeKey(badge: StreamBadge): String = listOf(
    badge.name,
    badge.imageURL,
    badge.tagColor.orEmpty(),
    badge.tagStyle.orEmpty(),
    badge.textColor.orEmpty(),
    badge.borderColor.orEmpty(),
).joinToString("\u0000")
