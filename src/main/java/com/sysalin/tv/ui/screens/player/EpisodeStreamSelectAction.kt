/*
 * Wraps one stream and its selection callback into a no-argument action for a click.
 */
package com.sysalin.tv.ui.screens.player

import com.sysalin.tv.domain.model.Stream

internal class EpisodeStreamSelectAction(
    private val onStreamSelected: (Stream) -> Unit,
    private val stream: Stream
) : () -> Unit {
    override fun invoke() = onStreamSelected(stream)
}
