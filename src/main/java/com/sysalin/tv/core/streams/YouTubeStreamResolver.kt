package com.sysalin.tv.core.streams

import com.sysalin.tv.data.trailer.InAppYouTubeExtractor
import javax.inject.Inject
import javax.inject.Singleton

/** Resolves YouTube streams (ytId) to playable urls through the in-app [extractor]. */
@Singleton
class YouTubeStreamResolver @Inject constructor(
    private val extractor: InAppYouTubeExtractor,
)
