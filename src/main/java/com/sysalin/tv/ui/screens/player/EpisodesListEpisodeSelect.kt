/*
 * Binds one episode to the selection callback as a no-argument action.
 */
package com.sysalin.tv.ui.screens.player

import com.sysalin.tv.domain.model.Video

internal class EpisodesListEpisodeSelect(
    private val onEpisodeSelected: (Video) -> Unit,
    private val episode: Video
) : () -> Unit {
    override fun invoke() = onEpisodeSelected(episode)
}
