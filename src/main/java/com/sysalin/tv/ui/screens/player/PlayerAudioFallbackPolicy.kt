/*
 * Chooses the player's next audio fallback, escalating from safe audio to forced PCM to disabling
 * audio.
 */
package com.sysalin.tv.ui.screens.player

object PlayerAudioFallbackPolicy {
    enum class Step { SAFE_AUDIO, FORCE_PCM, DISABLE_AUDIO }

    fun nextStep(
        safeAudioActive: Boolean,
        pcmForced: Boolean,
        audioDisabled: Boolean
    ): Step? = when {
        // The first flag still false picks the step; if all three are true, it returns null.
        !safeAudioActive -> Step.SAFE_AUDIO
        !pcmForced -> Step.FORCE_PCM
        !audioDisabled -> Step.DISABLE_AUDIO
        else -> null
    }
}
