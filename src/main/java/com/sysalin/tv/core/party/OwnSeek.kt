package com.sysalin.tv.core.party

/** How to respond to this client's own seek. */
sealed interface OwnSeek {
    /** Seek to the given position. */
    data class Behind(val positionMs: Long) : OwnSeek

    /**
     * Carries no position, unlike Behind, which supplies the seek target.
     */
    data object CatchUp : OwnSeek

    data object Blocked : OwnSeek
}
