package com.sysalin.tv.kinohub

// What one card shows: title, optional image, a subtitle line and an
// optional progress value.
internal data class CwFace(
    val title: String,
    val image: String?,
    val sub: String,
    val progress: Float?,
)
