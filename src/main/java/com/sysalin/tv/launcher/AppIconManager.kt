package com.sysalin.tv.launcher

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Switches the app's launcher icon. */
@Singleton
class AppIconManager @Inject constructor(
    @ApplicationContext private val context: Context,
)
