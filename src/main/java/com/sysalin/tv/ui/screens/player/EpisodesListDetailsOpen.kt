/*
 * Stores one fixed episode into the shared detailsEpisode state when invoked, as a no-argument
 * callback.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.runtime.MutableState
import com.sysalin.tv.domain.model.Video

internal class EpisodesListDetailsOpen(
    private val episode: Video,
    private val detailsEpisode: MutableState<Video?>
) : () -> Unit {
    override fun invoke() {
        detailsEpisode.value = episode
    }
}
