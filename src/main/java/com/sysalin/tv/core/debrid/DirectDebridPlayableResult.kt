package com.sysalin.tv.core.debrid

import com.sysalin.tv.domain.model.Stream

/** What [DirectDebridResolver.resolveToPlayableStream] made of a stream. */
sealed interface DirectDebridPlayableResult {
    /** [stream] now carries the debrid service's direct url. */
    data class Success(val stream: Stream) : DirectDebridPlayableResult

    /** Not a torrent, or no account of the profile can resolve it. */
    data object NotResolvable : DirectDebridPlayableResult

    /** The service was asked and gave no link. */
    data class Failure(val message: String) : DirectDebridPlayableResult
}

/** What one debrid service made of a torrent. */
sealed interface DirectDebridLinkResult {
    data class Link(val url: String, val filename: String?) : DirectDebridLinkResult

    data class Failure(val message: String) : DirectDebridLinkResult
}
