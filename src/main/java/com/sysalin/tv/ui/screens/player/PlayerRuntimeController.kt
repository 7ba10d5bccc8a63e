/*
 * Tags debug log lines for an engine switch: each session gets a millisecond timestamp id and a
 * counter reset to zero, and every trace line carries both.
 */
package com.sysalin.tv.ui.screens.player

import android.util.Log
import com.sysalin.tv.data.local.InternalPlayerEngine

internal fun PlayerRuntimeController.beginSwitchTraceSession(reason: String, targetEngine: InternalPlayerEngine) {
    switchTraceSessionId = System.currentTimeMillis()
    switchTraceSequence = 0L
    logSwitchTrace(
        stage = "session-begin",
        message = "reason=$reason sourceEngine=$currentInternalPlayerEngine targetEngine=$targetEngine"
    )
}

internal fun PlayerRuntimeController.logSwitchTrace(stage: String, message: String) {
    // The pre-increment makes the session-begin line #1, so lines from one session read in order.
    Log.d("PlayerViewModel", "SWITCH_TRACE[$switchTraceSessionId#${++switchTraceSequence}] $stage $message")
}
