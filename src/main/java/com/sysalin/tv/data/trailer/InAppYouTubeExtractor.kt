package com.sysalin.tv.data.trailer

import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient

/** Turns YouTube videos into playable stream urls in the app, over [okHttpClient]. */
@Singleton
class InAppYouTubeExtractor @Inject constructor(
    private val okHttpClient: OkHttpClient,
)
