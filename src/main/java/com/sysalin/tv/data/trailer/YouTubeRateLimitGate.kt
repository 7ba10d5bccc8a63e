package com.sysalin.tv.data.trailer

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

/**
 * Tracks `HTTP 429` rate limiting.
 *
 * Each consecutive 429 doubles the cooldown (exponential backoff), capped at
 * [MAX_COOLDOWN_MS]. Any successful request fully resets the backoff.
 *
 * [now] is injectable.
 */
class YouTubeRateLimitGate(
    private val now: () -> Long = { System.currentTimeMillis() }
) {
    // 0 never blocks, because now() is always past it.
    private var blockedUntilMs = 0L
    private var strikeCount = 0

    /** Whether requests should currently be skipped. */
    @Synchronized
    fun isBlocked(): Boolean = now() < blockedUntilMs

    /** Milliseconds left on the cooldown (0 if not blocked). */
    @Synchronized
    fun remainingMs(): Long = (blockedUntilMs - now()).coerceAtLeast(0L)

    /**
     * Records a 429 and extends the cooldown.
     * @return the cooldown just applied, in milliseconds.
     */
    @Synchronized
    fun onRateLimited(): Long {
        // Post-increment means the first 429 shifts by 0 (60s). The fifth gives 60000 shl 4 =
        // 960000, capped to 900000. minOf stops the shift growing with further strikes.
        val cooldown = (BASE_COOLDOWN_MS shl minOf(strikeCount++, MAX_DOUBLINGS))
            .coerceAtMost(MAX_COOLDOWN_MS)
        // Counted from the latest 429 and overwrites any earlier deadline.
        blockedUntilMs = now() + cooldown
        return cooldown
    }

    /** Records success: clears cooldown and the backoff state. */
    @Synchronized
    fun onSuccess() {
        strikeCount = 0
        blockedUntilMs = 0L
    }

    companion object {
        const val BASE_COOLDOWN_MS = 60_000L

        // 60s → 120s → 240s → 480s → 900s (cap) for consecutive 429s.
        private const val MAX_DOUBLINGS = 4
        const val MAX_COOLDOWN_MS = 900_000L // 15 minutes
    }
}
