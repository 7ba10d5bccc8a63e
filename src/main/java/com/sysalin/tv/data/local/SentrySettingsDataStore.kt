package com.sysalin.tv.data.local

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Crash-reporting consent of the device. */
@Singleton
class SentrySettingsDataStore @Inject constructor(
    @ApplicationContext private val context: Context,
)
