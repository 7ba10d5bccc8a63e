package com.sysalin.tv.libass.media.widget

/** Release message payload: the [release] action to run and the [latch] the poster waits on. */
internal class Ack(
    val latch: Any,
    val release: () -> Unit,
)
