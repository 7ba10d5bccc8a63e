package com.sysalin.tv.core.streams

import com.sysalin.tv.data.trailer.InAppYouTubeExtractor
import com.sysalin.tv.domain.model.Stream
import javax.inject.Inject
import javax.inject.Singleton

/** Resolves YouTube streams (ytId) to playable urls through the in-app [extractor]. */
@Singleton
class YouTubeStreamResolver @Inject constructor(
    private val extractor: InAppYouTubeExtractor,
) {
    /**
     * [stream] with its YouTube video's url to play, and the sound beside it when the video comes
     * without one; null when the video gives nothing playable.
     */
    suspend fun resolve(stream: Stream): Stream? {
        val ytId = stream.ytId?.takeIf { it.isNotBlank() } ?: return stream
        return extractor.extract(ytId)?.let { stream.copy(url = it.videoUrl, audioUrl = it.audioUrl) }
    }
}
