package com.sysalin.tv.core.party

/**
 * Code alphabet without the easily confused 0, 1, I and O.
 */
const val PARTY_CODE_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

const val PARTY_CODE_LENGTH = 6

/** Uppercases the input and drops every character outside [PARTY_CODE_ALPHABET]. */
fun normalizePartyCode(input: String): String {
    // Uppercasing first keeps lowercase letters from being dropped by the filter.
    val upper = input.uppercase()
    return buildString {
        for (character in upper) {
            if (character in PARTY_CODE_ALPHABET) append(character)
        }
    }
}

/**
 * Separators and lowercase are tolerated: "abc-def" normalizes to "ABCDEF" and is valid.
 */
fun isValidPartyCode(input: String): Boolean =
    normalizePartyCode(input).length == PARTY_CODE_LENGTH

/** Groups a full-length code as "ABC DEF"; other input is returned normalized. */
fun formatPartyCode(code: String): String {
    val normalized = normalizePartyCode(code)
    return if (normalized.length == PARTY_CODE_LENGTH) "${normalized.take(3)} ${normalized.drop(3)}" else normalized
}
