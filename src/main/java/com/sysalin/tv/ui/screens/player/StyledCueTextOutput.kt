/*
 * Wraps a Media3 TextOutput and runs every cue list through present before forwarding it. The
 * delegate receives the transformed cues with the original presentation time.
 */
package com.sysalin.tv.ui.screens.player

import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.text.TextOutput

class StyledCueTextOutput(
    private val delegate: TextOutput,
    private val present: (List<Cue>) -> List<Cue>
) : TextOutput {
    override fun onCues(cueGroup: CueGroup) {
        delegate.onCues(
            CueGroup(
                present(cueGroup.cues),
                cueGroup.presentationTimeUs
            )
        )
    }

    /**
     * The legacy list overload also applies present, so both callback paths deliver the same
     * transformed cues.
     */
    @Deprecated("Uses the deprecated Media3 callback for text outputs.")
    override fun onCues(cues: List<Cue>) {
        delegate.onCues(present(cues))
    }
}
