/*
 * Binds one Stream to onStreamSelected; invoking it passes that stream to the callback.
 */
package com.sysalin.tv.ui.screens.player

import com.sysalin.tv.domain.model.Stream

private class StreamSelectAction(
    private val onStreamSelected: (Stream) -> Unit,
    private val stream: Stream
) : () -> Unit {

    override fun invoke() {
        onStreamSelected(stream)
    }
}
