package com.sysalin.tv.data.mediaserver

/** An episode on a media server with its optional premiere date. */
data class ServerEpisode(
    val itemId: String,
    val premiereDate: String?,
)
