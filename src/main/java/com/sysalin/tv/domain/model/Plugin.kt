/*
 * Defines plugin, scraper and repository models, converts a scraper result into a Stream, and
 * builds and matches the binge group strings carried on those streams. A group has the form
 * "local-plugin-<scraperId>|<tokens>", where the tokens come from tokenizePluginText over the
 * result's name, title, language and quality. Matching parses groups back with
 * scraperIdFromPluginBingeGroup and tokensOfPluginBingeGroup. indexOfPluginBingeMatch keeps only
 * candidates from the same scraper, rejects any whose resolution conflicts with the target, and
 * ranks the rest by the identity tokens they share with the target.
 */
package com.sysalin.tv.domain.model

import java.util.Locale

data class Plugin(
    val id: String,
    val name: String,
    val description: String = "",
    val enabled: Boolean = true,
    val scrapers: List<ScraperInfo> = emptyList(),
    val repositoryUrl: String? = null
)


data class ScraperInfo(
    val id: String,
    val name: String,
    val description: String = "",
    val version: String = "1.0.0",
    val filename: String = "",
    val supportedTypes: List<String> = emptyList(),
    val enabled: Boolean = true,
    val enabledPlatforms: List<String> = listOf("android", "androidtv"),
    val logo: String? = null,
    val contentLanguage: List<String> = emptyList(),
    val formats: List<String> = emptyList(),
    val pluginId: String? = null
)


data class PluginRepository(
    val url: String,
    val name: String = "",
    val description: String = "",
    val version: String = "",
    val lastUpdated: Long = 0L,
    val enabled: Boolean = true
)


data class LocalScraperResult(
    val title: String,
    val name: String? = null,
    val url: String,
    val quality: String? = null,
    val hdrInfo: String? = null,
    val size: String? = null,
    val language: String? = null,
    val provider: String? = null,
    val infoHash: String? = null,
    val headers: Map<String, String>? = null,
    val subtitles: List<Subtitle>? = null,
    val audioDelayMs: Int? = null,
    val audioDelayLanguage: String? = null
)


data class PluginTestResult(
    val success: Boolean,
    val message: String,
    val results: List<LocalScraperResult> = emptyList(),
    val logs: List<String> = emptyList()
)


enum class PluginExecutionState {
    IDLE,

    FETCHING,

    EXECUTING,

    PARSING,

    COMPLETED,

    ERROR
}

// Series-like types ("series", "show", "other") all map to "tv".
internal fun normalizePluginType(value: String): String =
    when (value.lowercase(Locale.ROOT)) {
        "series", "show", "other" -> "tv"
        else -> value.lowercase(Locale.ROOT)
    }

/**
 * Quality is added to title and name only when it is not already a case-sensitive substring.
 * Example: title "Movie", name null, quality "1080p", scraper name "Foo" gives title "Movie 1080p"
 * and name "Foo - 1080p".
 */
fun LocalScraperResult.toStream(scraper: ScraperInfo): Stream {
    val displayTitle = buildString {
        append(title)
        if (!quality.isNullOrBlank() && !title.contains(quality)) {
            append(" ${quality}")
        }
    }

    val displayName = buildString {
        append(name ?: scraper.name)
        // When name is null the check runs against an empty string, so quality is always appended
        // after the scraper name.
        if (!quality.isNullOrBlank() && !(name ?: "").contains(quality)) {
            append(" - ${quality}")
        }
    }
    return Stream(
        name = displayName,
        title = displayTitle,
        url = url,
        infoHash = infoHash,
        behaviorHints = StreamBehaviorHints(
            proxyHeaders = headers?.let { ProxyHeaders(request = it) },
            bingeGroup = pluginBingeGroup(scraper.id, url, name, title, language, quality),
            audioDelayMs = audioDelayMs,
            audioDelayLanguage = audioDelayLanguage
        ),
        size = size,
        subtitles = subtitles,
        addonName = scraper.name,
        addonLogo = scraper.logo,
    )
}

/**
 * scraperIdFromPluginBingeGroup uses this prefix to tell plugin groups from other binge groups.
 */
const val PLUGIN_BINGE_GROUP_PREFIX = "local-plugin-"

private const val PLUGIN_BINGE_GROUP_SEPARATOR = "|"

/**
 * Example: scraperId "abc", name "Foo", quality "1080p" gives tokens ["1080", "foo"] and the group
 * "local-plugin-abc|1080 foo". With no tokens, the separator is left out and the result is
 * "local-plugin-abc".
 */
fun pluginBingeGroup(
    scraperId: String,
    url: String? = null,
    name: String? = null,
    title: String? = null,
    language: String? = null,
    quality: String? = null
): String {
    val tokens = pluginIdentityTokens(name, title, language, quality)
    return if (tokens.isEmpty()) {
        "$PLUGIN_BINGE_GROUP_PREFIX$scraperId"
    } else buildString {
        append(PLUGIN_BINGE_GROUP_PREFIX)
        append(scraperId)
        append(PLUGIN_BINGE_GROUP_SEPARATOR)
        append(tokens.joinToString(" "))
    }
}

fun pluginIdentityTokens(
    name: String? = null,
    title: String? = null,
    language: String? = null,
    quality: String? = null
): List<String> =
    tokenizePluginText(name, title, language, quality)

/**
 * Returns the text between the prefix and the first separator, so "local-plugin-abc|1080 foo"
 * yields "abc". Input that is blank, lacks the prefix, or has an empty id yields null.
 */
fun scraperIdFromPluginBingeGroup(bingeGroup: String?): String? {
    val value = bingeGroup?.trim().orEmpty()
    if (!value.startsWith(PLUGIN_BINGE_GROUP_PREFIX)) return null
    return value.removePrefix(PLUGIN_BINGE_GROUP_PREFIX)
        .substringBefore(PLUGIN_BINGE_GROUP_SEPARATOR)
        .takeIf { it.isNotBlank() }
}

/**
 * Returns the index into candidateGroups of the best match for targetGroup, or null when none
 * qualifies.
 */
fun indexOfPluginBingeMatch(
    targetGroup: String?,
    candidateGroups: List<String>
): Int? {
    val scraperId = scraperIdFromPluginBingeGroup(targetGroup) ?: return null

    // Only groups with the same scraper id as the target are candidates, and each one keeps its
    // original index.
    val candidates = candidateGroups.mapIndexedNotNull { index, group ->
        if (scraperIdFromPluginBingeGroup(group) == scraperId) {
            index to tokensOfPluginBingeGroup(group)
        } else {
            null
        }
    }
    if (candidates.isEmpty()) return null

    val targetTokens = tokensOfPluginBingeGroup(targetGroup)
    // A target with no identity tokens takes the first candidate from the same scraper.
    if (targetTokens.isEmpty()) return candidates.first().first

    // With a single candidate, only resolution is checked. Target {1080, foo} rejects {720, foo}
    // and {foo}, but accepts {1080, bar}.
    if (candidates.size == 1) {
        val candidateTokens = candidates.first().second
        val conflictingResolution = targetTokens
            .filter(::isResolutionToken)
            .toSet()
            .any { it !in candidateTokens }
        return if (conflictingResolution) null else candidates.first().first
    }

    // Example: candidates {1080, foo, en} and {720, foo, de} have the union {1080, 720, foo, en,
    // de} and the intersection {foo}. Target {1080, foo, en} then has the distinguishing tokens
    // {1080, en}.
    val universe = candidates.map { it.second }.reduce { acc, tokens -> acc + tokens }
    val invariant = candidates.map { it.second }.reduce { acc, tokens -> acc intersect tokens }
    val distinguishingTarget = (targetTokens intersect universe) - invariant
    val targetResolutionTokens = targetTokens
        .filter(::isResolutionToken)
        .toSet()
    val resolutionTokens = targetResolutionTokens intersect universe
    // The target asks for a resolution that no candidate offers, so nothing matches.
    if (targetResolutionTokens.isNotEmpty() && resolutionTokens.isEmpty()) return null

    val resolutionCompatibleCandidates = candidates.filter { (_, tokens) ->
        resolutionTokens.all { it in tokens }
    }
    if (resolutionCompatibleCandidates.isEmpty()) return null

    val nonResolutionDistinguishing = distinguishingTarget - resolutionTokens
    // In the example above only {1080, foo, en} contains "en". When no non-resolution token
    // distinguishes the target, every resolution-compatible candidate passes.
    val disambiguating = resolutionCompatibleCandidates.filter { (_, tokens) ->
        nonResolutionDistinguishing.all { it in tokens }
    }
    // Prefer candidates that contain every distinguishing non-resolution token.
    if (disambiguating.isNotEmpty()) {
        return closestPluginVariant(disambiguating, invariant)
    }

    // Otherwise rank by shared non-resolution tokens: first by those containing
    // letters, then by total overlap. Candidates sharing none are not matched.
    return resolutionCompatibleCandidates
        .map { (index, tokens) ->
            val overlap = nonResolutionDistinguishing intersect tokens
            // Only overlap tokens that contain a letter add to strength, so "en" counts and a bare
            // number does not.
            val strength = overlap.count { it.any(Char::isLetter) }
            Triple(index, strength, overlap.size)
        }
        .filter { it.third > 0 }
        .maxWithOrNull(compareBy<Triple<Int, Int, Int>> { it.second }.thenBy { it.third })
        ?.first
}

/**
 * Picks the candidate with the fewest tokens beyond those shared by all candidates. Ties go to the
 * lowest index, which favours the plainest variant.
 */
private fun closestPluginVariant(
    candidates: List<Pair<Int, Set<String>>>,
    sharedTokens: Set<String>
): Int? = candidates.minWithOrNull(
    compareBy<Pair<Int, Set<String>>> { (_, tokens) ->
        (tokens - sharedTokens).size
    }.thenBy { (index, _) -> index }
)?.first

/**
 * Blank input never matches. Unequal groups fall back to the single-candidate rule, so only
 * scraper id and resolution decide.
 */
fun pluginBingeGroupMatches(candidate: String?, target: String?): Boolean {
    val candidateGroup = candidate?.trim().orEmpty()
    val targetGroup = target?.trim().orEmpty()
    if (candidateGroup.isEmpty() || targetGroup.isEmpty()) return false
    if (candidateGroup == targetGroup) return true
    return indexOfPluginBingeMatch(targetGroup, listOf(candidateGroup)) != null
}

/**
 * Takes the text after the first separator and splits it on spaces. Each token is canonicalized
 * again, so a hand-built "1080p" compares equal to "1080". A group without a separator has no
 * tokens.
 */
private fun tokensOfPluginBingeGroup(bingeGroup: String?): Set<String> {
    val value = bingeGroup?.trim().orEmpty()
    val identity = value.substringAfter(
        delimiter = PLUGIN_BINGE_GROUP_SEPARATOR,
        missingDelimiterValue = ""
    )
    if (identity.isBlank()) return emptySet()
    return identity.split(' ')
        .mapNotNull { token ->
            canonicalizePluginToken(token).takeIf { it.isNotEmpty() }
        }
        .toSet()
}

private fun isResolutionToken(token: String): Boolean {
    if (token.all(Char::isDigit)) {
        // A digit run too long for Int gives null from toIntOrNull, so it is treated as not a
        // resolution.
        val height = token.toIntOrNull() ?: return false
        return height in RESOLUTION_HEIGHTS
    }

    // Handle tokens like 4k or 8k (already lowercased by the tokenizer).
    if (token.length >= 2 && token.last() == 'k') {
        val digits = token.dropLast(1)
        if (!digits.all(Char::isDigit)) return false
        val value = digits.toIntOrNull() ?: return false
        // Only the digit prefixes 1, 2, 4 and 8 qualify, so "4k" counts and "3k" does not.
        return value in setOf(1, 2, 4, 8)
    }

    return false
}

/**
 * Strips a single trailing 'p' after a digit run. "1080p" becomes "1080", while "720", "p" and
 * "10bit" stay unchanged.
 */
private fun canonicalizePluginToken(token: String): String {
    var digitCount = 0
    while (digitCount < token.length && token[digitCount].isDigit()) {
        digitCount++
    }
    val allDigits = digitCount == token.length
    // For an empty token, token.length - 1 is -1 and never equals digitCount 0, so the
    // short-circuit avoids indexing an empty string.
    val digitThenP = digitCount == token.length - 1 && token[digitCount] == 'p'
    return if (digitCount > 0 && (allDigits || digitThenP)) {
        token.substring(0, digitCount)
    } else {
        token
    }
}

private val RESOLUTION_HEIGHTS = setOf(360, 480, 540, 576, 720, 800, 900, 1080, 1440, 2160, 4320)

/**
 * Lowercases each character, splits on anything that is not a letter or digit, canonicalizes and
 * deduplicates. Example: "Foo.Bar 1080p" gives ["1080", "bar", "foo"].
 */
private fun tokenizePluginText(vararg parts: String?): List<String> {
    val tokens = linkedSetOf<String>()
    val current = StringBuilder()

    fun flushCurrent() {
        if (current.isEmpty()) return
        canonicalizePluginToken(current.toString())
            .takeIf { it.isNotEmpty() }
            ?.let(tokens::add)
        current.clear()
    }

    parts.forEach { part ->
        if (part.isNullOrBlank()) return@forEach
        part.forEach { raw ->
            val char = raw.lowercaseChar()
            if (char.isLetterOrDigit()) {
                current.append(char)
            } else {
                flushCurrent()
            }
        }
        // Flushing at the end of each part keeps the last word of one part from joining the first
        // word of the next.
        flushCurrent()
    }

    // Sorting makes the group independent of the order of the parts and of the words within them.
    return tokens.sorted()
}
