/*
 * Fixed set of reasons a party can fail, with no attached details.
 */
package com.sysalin.tv.core.party

enum class PartyError {
    NotFound,
    Full,
    Removed,
    Ended,
    RateLimited,
    SignInRequired,
    Unavailable,
    Network,
}
