/*
 * Helpers that decide whether a stream URL can be shared, build a pipe-joined key for a media
 * item, and turn server error codes into PartyError values.
 */
package com.sysalin.tv.core.party

/** Matches absolute http(s) URLs whose host is not a loopback or unspecified address. */
private val SHAREABLE_URL =
    Regex("^https?://(?!localhost|127\\.|0\\.0\\.0\\.0|\\[::1])[^\\s/]+", RegexOption.IGNORE_CASE)

fun isShareableStreamUrl(url: String): Boolean =
    SHAREABLE_URL.containsMatchIn(url)

/**
 * A missing season or episode becomes an empty segment, so a movie with id tt1 gives
 * "movie|tt1||".
 */
fun partyMediaKey(metaType: String, metaId: String, season: Int?, episode: Int?): String =
    listOf(metaType.lowercase(), metaId, season?.toString().orEmpty(), episode?.toString().orEmpty())
        .joinToString("|")

/**
 * The codes removed and not_member both map to Removed, and any other non-null code falls back to
 * Network.
 */
fun partyErrorOf(code: String?): PartyError? = when (code) {
    null -> null
    "party_not_found" -> PartyError.NotFound
    "party_full" -> PartyError.Full
    "removed" -> PartyError.Removed
    "not_member" -> PartyError.Removed
    "party_ended" -> PartyError.Ended
    "rate_limited" -> PartyError.RateLimited
    "unavailable" -> PartyError.Unavailable
    else -> PartyError.Network
}
