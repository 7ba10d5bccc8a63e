package com.sysalin.tv.core.runtime

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Restarts the app process, e.g. after the server it talks to changed. */
@Singleton
class AppRestarter @Inject constructor(
    @ApplicationContext private val context: Context,
)
