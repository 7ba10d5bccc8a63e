/*
 * Turns user badge rules into precompiled regex filters and matches them against text taken from a
 * stream to decide which badges apply. `compile` builds the filter list once, and the matching
 * methods reuse that list for many streams. Those methods test each filter against
 * whitespace-collapsed candidate strings and keep the first badge per `dedupeKey`, in filter
 * order. Each filter may carry a lowercase literal hint that rejects a candidate cheaply before
 * the filter's reused thread-local matcher runs.
 */
package com.sysalin.tv.core.streams

import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.domain.model.StreamBadge
import java.util.Locale
import java.util.regex.Pattern

object StreamBadgeMatcher {
    /**
     * Output order is import order, then filter order within each import, and that order decides
     * which badge wins when dedupe keys collide. Disabled filters, blank names or patterns, and
     * patterns that fail to compile are dropped one by one rather than failing the whole set.
     */
    fun compile(rules: StreamBadgeRules): List<CompiledStreamBadgeFilter> {
        if (!rules.hasImport) return emptyList()

        return rules.normalized().imports
            .filter { it.isActive }
            .flatMap { import ->
                import.filters.mapNotNull { filter ->
                    if (!filter.isEnabled || filter.name.isBlank() || filter.pattern.isBlank()) {
                        return@mapNotNull null
                    }
                    // Compile the regex once here rather than on every stream match.
                    val compiled = runCatching { Pattern.compile(filter.pattern) }.getOrNull()
                        ?: return@mapNotNull null
                    CompiledStreamBadgeFilter(
                        name = filter.name,
                        badge = StreamBadge(
                            name = filter.name,
                            imageURL = filter.imageURL,
                            tagColor = filter.tagColor,
                            tagStyle = filter.tagStyle,
                            textColor = filter.textColor,
                            borderColor = filter.borderColor
                        ),
                        pattern = compiled,
                        literalHint = extractLiteralHint(filter.pattern),
                        groupId = filter.groupId
                    )
                }
            }
    }

    // Best-effort literal substring implied by the pattern, used to short-circuit the regex when
    // the candidate clearly can't match. The hint is only an optimization; the actual match always
    // defers to the regex.
    private val SPECIAL_CHARS = "\\[](){}*+?|^\$."
    /**
     * Examples: `HDR` has no special characters, so it gives `hdr`. `\b(?i)dolby vision\b` strips
     * to `dolby vision`. `(x265|hevc)` gives null because either alternative alone can match.
     * `(foo)?` strips to `foo?`, which still holds `?`, so it gives null.
     */
    private fun extractLiteralHint(pattern: String): String? {
        if (pattern.length >= 2 && pattern.none { it in SPECIAL_CHARS }) return pattern.lowercase()
        // A hint taken from one branch of an alternation would wrongly reject text that matches
        // another branch.
        if (pattern.contains('|')) return null
        // `(?i)` and `(?:` are removed before the bare parentheses; otherwise leftover `?i` or
        // `?:` would contain `?` and make every such pattern hint-less.
        val stripped = pattern
            .replace("\\b", "")
            .replace("(?i)", "")
            .replace("(?:", "")
            .replace("(", "")
            .replace(")", "")
        if (stripped.length < 2 || stripped.any { it in SPECIAL_CHARS }) return null
        return stripped.lowercase()
    }

    /**
     * This overload recompiles every regex on each call; repeated matching should call `compile`
     * once and use the list overload.
     */
    fun matchedNames(stream: Stream, rules: StreamBadgeRules): List<String> {
        return matchedNames(stream, compile(rules))
    }

    fun matchedNames(stream: Stream, filters: List<CompiledStreamBadgeFilter>): List<String> {
        return matchedBadges(stream, filters).map { it.name }
    }

    fun matchedBadges(stream: Stream, filters: List<CompiledStreamBadgeFilter>): List<StreamBadge> {
        if (filters.isEmpty()) return emptyList()
        val candidates = badgeMatchCandidates(stream)

        return matchedBadges(
            candidates = candidates,
            filters = filters
        )
    }

    fun matchedBadges(candidates: List<String>, filters: List<CompiledStreamBadgeFilter>): List<StreamBadge> {
        if (filters.isEmpty() || candidates.isEmpty()) return emptyList()

        // Collapsing runs of whitespace lets a pattern written with single spaces match text such
        // as `Dolby   Vision`.
        val normalizedCandidates = candidates.map { it.replace(WHITESPACE_PATTERN, " ") }
        // Insertion order keeps filter priority; a later filter whose badge has the same key is
        // ignored.
        val matched = LinkedHashMap<String, StreamBadge>()

        filters.forEach { filter ->
            if (filter.matchesAnyCandidate(normalizedCandidates)) {
                val key = dedupeKey(filter.badge)
                if (key !in matched) matched[key] = filter.badge
            }
        }

        return matched.values.toList()
    }

    /**
     * A group chosen by the playback candidate suppresses meta-only matches in that group.
     * Example: filters `4K` and `1080p` share group `res`, the playback text contains `1080p`, and
     * the meta text contains `4K`. Only `1080p` is kept. Filters with a blank group can still
     * match through the meta candidates, and a null playback candidate leaves all flags false.
     */
    fun matchedPlayerBadges(
        playbackCandidate: String?,
        metaCandidates: List<String>,
        filters: List<CompiledStreamBadgeFilter>
    ): List<StreamBadge> {
        if (filters.isEmpty()) return emptyList()
        val normalizedPlaybackCandidate = playbackCandidate?.replace(WHITESPACE_PATTERN, " ")
        val normalizedMetaCandidates = metaCandidates.map { it.replace(WHITESPACE_PATTERN, " ") }

        // The flags are indexed in the same order as `filters`, so the second pass reads each
        // filter's playback result without matching again.
        val playbackMatchFlags = filters.map { filter ->
            normalizedPlaybackCandidate != null && filter.matchesCandidate(normalizedPlaybackCandidate)
        }
        val playbackSelectedGroups = buildSet {
            filters.indices.forEach { index ->
                if (playbackMatchFlags[index] && filters[index].groupId.isNotBlank()) {
                    add(filters[index].groupId)
                }
            }
        }
        val matched = LinkedHashMap<String, StreamBadge>()

        filters.forEachIndexed { index, filter ->
            val groupSelectedByPlayback = filter.groupId.isNotBlank() && filter.groupId in playbackSelectedGroups
            if (playbackMatchFlags[index] || (!groupSelectedByPlayback && filter.matchesAnyCandidate(normalizedMetaCandidates))) {
                val key = dedupeKey(filter.badge)
                if (key !in matched) matched[key] = filter.badge
            }
        }

        return matched.values.toList()
    }

    // Like [matchedBadges], but does one candidate pass per stream and returns badge instances
    // shared from [pool], so identical badges are the same object across streams.
    fun matchedBadgesPooled(
        stream: Stream,
        filters: List<CompiledStreamBadgeFilter>,
        pool: HashMap<String, StreamBadge>
    ): List<StreamBadge> {
        // No whitespace collapsing is done here, because `badgeMatchCandidates` already collapses
        // and trims each string.
        if (filters.isEmpty()) return emptyList()
        val candidates = badgeMatchCandidates(stream)
        if (candidates.isEmpty()) return emptyList()

        // The usual zero- or one-badge result needs no map; `multi` is created only on a second
        // match and is seeded with the first badge.
        var single: StreamBadge? = null
        var multi: LinkedHashMap<String, StreamBadge>? = null
        filters.forEach { filter ->
            if (filter.matchesAnyCandidate(candidates)) {
                val key = dedupeKey(filter.badge)
                // The first badge stored under a key becomes the shared instance for every later
                // stream that uses the same pool.
                val canonical = pool.getOrPut(key) { filter.badge }
                if (single == null && multi == null) {
                    single = canonical
                } else {
                    if (multi == null) {
                        multi = LinkedHashMap<String, StreamBadge>(4).also {
                            val firstKey = single?.let(::dedupeKey)
                            if (firstKey != null) it[firstKey] = checkNotNull(single)
                        }
                    }
                    // If the second match has the same key as the first, `putIfAbsent` leaves the
                    // map holding just the one badge.
                    multi?.putIfAbsent(key, canonical)
                }
            }
        }

        multi?.let { return it.values.toList() }
        val firstBadge = single ?: return emptyList()
        return listOf(firstBadge)
    }

    // Match a single already whitespace-normalized candidate using the filter's pre-built
    // thread-local Matcher (reset()-reuse) instead of constructing a new Regex per call.
    private fun CompiledStreamBadgeFilter.matchesCandidate(candidate: String): Boolean {
        // The hint is only a necessary condition, so passing it still requires the regex to find a
        // match.
        val hint = literalHint
        if (hint != null && !candidate.containsIgnoreCase(hint)) return false
        // Without a matcher the filter counts as unmatched rather than throwing.
        val matcher = threadLocalMatcher.get() ?: return false
        matcher.reset(candidate)
        return matcher.find()
    }

    private fun CompiledStreamBadgeFilter.matchesAnyCandidate(candidates: List<String>): Boolean {
        val hint = literalHint
        // One matcher is fetched per call and reset for each candidate; the hint check still runs
        // per candidate.
        val matcher = threadLocalMatcher.get() ?: return false
        return candidates.any { candidate ->
            if (hint != null && !candidate.containsIgnoreCase(hint)) return@any false
            matcher.reset(candidate)
            matcher.find()
        }
    }

    // [other] is expected to be lowercase already.
    private fun String.containsIgnoreCase(other: String): Boolean {
        // Only the receiver's characters are lowercased, so a hint with uppercase letters would
        // never match. An empty `other` returns true at `i = 0`.
        val n = other.length
        if (n > length) return false
        var i = 0
        val max = length - n
        while (i <= max) {
            var j = 0
            while (j < n) {
                if (this[i + j].lowercaseChar() != other[j]) break
                j++
            }
            if (j == n) return true
            i++
        }
        return false
    }

    private val WHITESPACE_PATTERN = "\\s+".toRegex()

    /**
     * Nulls are dropped, whitespace is collapsed, and blank values and exact duplicates are
     * removed. When two or more values remain, one space-joined string is appended so a pattern
     * spanning fields can match. Example: `["1080p", "x265"]` becomes `["1080p", "x265", "1080p
     * x265"]`.
     */
    private fun badgeMatchCandidates(stream: Stream): List<String> {
        val clientResolve = stream.clientResolve
        val raw = clientResolve?.stream?.raw
        val parsed = raw?.parsed
        return buildList {
            add(raw?.filename)
            add(clientResolve?.filename)
            add(stream.behaviorHints?.filename)
            add(stream.debridCacheStatus?.cachedName)
            add(raw?.torrentName)
            add(clientResolve?.torrentName)
            add(stream.name)
            add(stream.title)
            add(stream.description)
            add(parsed?.rawTitle)
            add(parsed?.parsedTitle)
            add(parsed?.resolution)
            add(parsed?.quality)
            add(parsed?.codec)
            add(parsed?.edition)
            // List fields are joined with spaces into single candidates, so a pattern can match
            // across entries such as audio formats.
            add(parsed?.audio?.joinToString(" "))
            add(parsed?.channels?.joinToString(" "))
            add(parsed?.hdr?.joinToString(" "))
            add(parsed?.group)
            add(stream.addonName)
        }
            .mapNotNull { it?.replace(WHITESPACE_PATTERN, " ")?.trim() }
            .filter { it.isNotBlank() }
            .distinct()
            .let { values ->
                if (values.size <= 1) values else values + values.joinToString(" ")
            }
    }
}
