/*
 * Splits an audio delay into device, stream and session-adjustment parts and combines them into
 * one total clamped to ±60 s. Each with* method returns a copy, and setting a new stream clears
 * the session adjustment.
 */
package com.sysalin.tv.ui.screens.player

data class AudioDelayParts(
    val deviceMs: Int = 0,
    val streamMs: Int = 0,
    val sessionAdjustMs: Int = 0,
    val streamLanguage: String? = null,
    val streamAudioActive: Boolean = true
) {
    private val hasActiveStreamDelay: Boolean
        get() = streamMs != 0 && streamAudioActive

    /**
     * Stream and session parts count only while stream audio is active, and the sum is taken in
     * Long before clamping, e.g. device 100, stream 59 000 and session 2 000 give 60 000.
     */
    val totalMs: Int
        get() = (
            deviceMs +
                if (streamAudioActive) streamMs.toLong() + sessionAdjustMs else 0L
            ).coerceIn(-60_000L, 60_000L).toInt()

    val streamSourceOffsetMs: Int
        get() = (streamMs.toLong() + sessionAdjustMs).coerceIn(-60_000L, 60_000L).toInt()

    /**
     * Null while a nonzero stream delay is active.
     */
    val persistableDeviceMs: Int?
        get() = deviceMs.takeUnless { hasActiveStreamDelay }

    fun withManualTotal(totalMs: Int): AudioDelayParts {
        val clampedTotal = totalMs.coerceIn(-60_000, 60_000)
        // With no stream delay or inactive stream audio the total goes to deviceMs. Otherwise the
        // remainder goes to sessionAdjustMs, unclamped, e.g. total 500, device 100 and stream 300
        // give session 100.
        return when {
            streamMs == 0 -> copy(
                deviceMs = clampedTotal,
                sessionAdjustMs = 0
            )
            !streamAudioActive -> copy(deviceMs = clampedTotal)
            else -> copy(sessionAdjustMs = clampedTotal - deviceMs - streamMs)
        }
    }

    fun withStream(streamMs: Int, streamLanguage: String? = null): AudioDelayParts =
        copy(
            streamMs = streamMs.coerceIn(-60_000, 60_000),
            sessionAdjustMs = 0,
            streamLanguage = streamLanguage?.takeIf { it.isNotBlank() },
            streamAudioActive = true
        )

    /**
     * Stream audio stays active unless a stream language is set.
     */
    fun withStreamAudioActive(active: Boolean): AudioDelayParts =
        copy(streamAudioActive = active || streamLanguage == null)

    fun withDevice(deviceMs: Int): AudioDelayParts =
        copy(deviceMs = deviceMs.coerceIn(-60_000, 60_000))
}
