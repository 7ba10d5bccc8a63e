package com.sysalin.tv.ui.screens.player

import android.content.Context
import android.view.SurfaceView
import `is`.xyz.mpv.MPV

/** The surface the mpv engine renders to, and the mpv instance behind it. */
class SysalinMpvSurfaceView(context: Context) : SurfaceView(context) {
    val mpv: MPV = MPV()

    /** Media facts of what mpv plays, read from its properties. */
    fun readPlayerMediaInfo(): PlayerMediaInfo? =
        if (!mpv.isInitialized()) null else mpvMediaInfo { name -> mpv.getPropertyString(name) }
}

/** One entry of mpv's track-list. */
internal data class MpvTrack(
    val id: Int,
    val type: String,
    val lang: String? = null,
    val title: String? = null,
    val codec: String? = null,
    val channelCount: Int? = null,
    val selected: Boolean = false,
)
