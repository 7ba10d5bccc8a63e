// Stand-in for the libass media handler (the native libass subtitle renderer, which is not rebuilt
// here and which no reachable registry serves). Instead of feeding tracks to native libass it keeps
// a plain render state: attached by init, its generation bumped by replaceTrack, dropped by release.
package com.sysalin.tv.libass.media

import androidx.media3.common.Format
import androidx.media3.exoplayer.ExoPlayer
import com.sysalin.tv.libass.AssRender

class AssHandler {
    /** The render state in use; null before init and after release. */
    @Volatile
    var render: AssRender? = null
        private set

    fun init(player: ExoPlayer) {
        synchronized(this) {
            if (render == null) render = AssRender()
        }
    }

    /** Takes new track contents; with no native libass to load them into, it marks the render state changed. */
    fun replaceTrack(format: Format, body: ByteArray) {
        synchronized(this) {
            render?.let { it.stateGeneration = it.stateGeneration + 1 }
        }
    }

    fun release() {
        synchronized(this) { render = null }
    }
}
