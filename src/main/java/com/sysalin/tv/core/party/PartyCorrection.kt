package com.sysalin.tv.core.party

/** Action the controller wants the player to take to stay in sync. */
sealed interface PartyCorrection {
    /** Drift is within tolerance - leave playback alone. */
    data object InSync : PartyCorrection
    /** Gently adjust playback speed to close the gap invisibly. */
    data class Nudge(val rate: Float) : PartyCorrection
    /** Hard-seek to the expected position. */
    data class Seek(val positionMs: Long) : PartyCorrection
}
