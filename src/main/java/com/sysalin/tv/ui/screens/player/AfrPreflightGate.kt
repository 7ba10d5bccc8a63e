package com.sysalin.tv.ui.screens.player

/**
 * Monotonic generation counter for AFR preflight evaluations. A preflight remembers the [token]
 * it started with and checks [isCurrent] before touching the display; once [cancel] has advanced
 * the generation, every older token is stale and the preflight bails.
 */
class AfrPreflightGate {
    /**
     * Volatile so a preflight running on another thread sees the advanced generation when it calls
     * isCurrent.
     */
    @Volatile private var generation = 0L

    /** The current generation; identifies a preflight started now. */
    fun token(): Long = generation

    /** Invalidates every token handed out so far, so any still-in-flight preflight bails. */
    fun cancel() { generation++ }

    /** True only while no [cancel] has happened since [token] was taken. */
    fun isCurrent(token: Long): Boolean = token == generation
}
