package com.sysalin.tv.domain.repository

import com.sysalin.tv.domain.model.Subtitle

interface SubtitleRepository {
    /** Subtitles for [id] from every installed addon that serves them. */
    suspend fun getSubtitles(
        type: String,
        id: String,
        videoHash: String? = null,
        videoSize: Long? = null,
        filename: String? = null,
    ): List<Subtitle>
}
