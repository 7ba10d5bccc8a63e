package com.sysalin.tv.data.local

/** ExoPlayer load-control figures of [PlayerSettings]. */
data class BufferSettings(
    val minBufferMs: Int = 15000,
    val maxBufferMs: Int = 45000,
    val bufferForPlaybackMs: Int = 5000,
    val bufferForPlaybackAfterRebufferMs: Int = 3000,
    val targetBufferSizeMb: Int = 50,
    val backBufferDurationMs: Int = 0,
    val retainBackBufferFromKeyframe: Boolean = false,
)
