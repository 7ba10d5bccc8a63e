/*
 * Wraps the inputs of one libass automatic subtitle sync in an object usable as a no-argument
 * function, and each call passes all five to runLibassAutomaticSubtitleSyncBody.
 */
package com.sysalin.tv.ui.screens.player

import androidx.media3.exoplayer.ExoPlayer
import com.sysalin.tv.domain.model.Subtitle

internal class LibassAutomaticSubtitleSyncLambda(
    private val controller: PlayerRuntimeController,
    private val url: String,
    private val player: ExoPlayer,
    private val mimeType: String,
    private val subtitle: Subtitle,
) : () -> Unit {
    override fun invoke() {
        runLibassAutomaticSubtitleSyncBody(
            controller = controller,
            url = url,
            player = player,
            mimeType = mimeType,
            subtitle = subtitle
        )
    }
}
