package com.sysalin.tv.core.recommendations

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Builds the programs the app puts on the Android TV home screen. */
@Singleton
class ProgramBuilder @Inject constructor(
    @ApplicationContext private val context: Context,
)
