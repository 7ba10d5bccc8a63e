/*
 * Passes cues to the delegate unchanged and then reports them to onCuesShown, once per call of
 * either overload, including calls with empty lists.
 */
package com.sysalin.tv.ui.screens.player

import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.text.TextOutput

/**
 * Forwards cues to the delegate and reports each shown cue list.
 */
@UnstableApi
class CueTrackingTextOutput(
    private val delegate: TextOutput,
    private val onCuesShown: (List<Cue>) -> Unit
) : TextOutput {

    @androidx.annotation.OptIn(UnstableApi::class)
    override fun onCues(cueGroup: CueGroup) {
        // The delegate receives the cues before the callback runs, so the callback sees cues that
        // have already been handed on for display.
        delegate.onCues(cueGroup)
        onCuesShown(cueGroup.cues)
    }

    @Suppress("DEPRECATION")
    @Deprecated("Uses the deprecated Media3 callback for text outputs.")
    override fun onCues(cues: List<Cue>) {
        @Suppress("DEPRECATION")
        delegate.onCues(cues)
        onCuesShown(cues)
    }
}
