package com.sysalin.tv.data.local

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Developer and diagnostics switches of the device. */
@Singleton
class DebugSettingsDataStore @Inject constructor(
    @ApplicationContext private val context: Context,
)
