/*
 * Receives the play/pause and seek requests that the MediaSession bridge passes toward MPV.
 */
package com.sysalin.tv.ui.screens.player

interface MpvMediaSessionCommandTarget {
    fun setPlayWhenReady(playWhenReady: Boolean)
    fun seekTo(positionMs: Long)
}
