// Stand-in for a member of the app's forked Media3 (MediaCodecVideoRenderer.Builder.setMapDV7ToHevc),
// which no served Media3 version has: the setting is accepted and has no effect here (no profile 7
// to HEVC remap is done).
package com.sysalin.tv.ui.screens.player

import androidx.media3.exoplayer.video.MediaCodecVideoRenderer

internal fun MediaCodecVideoRenderer.Builder.setMapDV7ToHevc(
    @Suppress("UNUSED_PARAMETER") enabled: Boolean,
): MediaCodecVideoRenderer.Builder = this
