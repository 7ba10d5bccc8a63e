package com.sysalin.tv.core.player

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient

/** Keeps downloaded subtitle files on the device, fetched through the addon [httpClient]. */
@Singleton
class SubtitleFileCache @Inject constructor(
    @ApplicationContext private val context: Context,
    private val httpClient: OkHttpClient,
)
