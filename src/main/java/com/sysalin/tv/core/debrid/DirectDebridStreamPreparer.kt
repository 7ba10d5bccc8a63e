package com.sysalin.tv.core.debrid

import com.sysalin.tv.data.local.DebridSettingsDataStore
import javax.inject.Inject
import javax.inject.Singleton

/** Prepares debrid streams for playback through [resolver]. */
@Singleton
class DirectDebridStreamPreparer @Inject constructor(
    private val dataStore: DebridSettingsDataStore,
    private val resolver: DirectDebridResolver,
)
