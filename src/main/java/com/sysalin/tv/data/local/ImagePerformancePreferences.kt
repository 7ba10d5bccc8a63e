package com.sysalin.tv.data.local

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Image loading and caching choices of the device. */
@Singleton
class ImagePerformancePreferences @Inject constructor(
    @ApplicationContext private val context: Context,
)
