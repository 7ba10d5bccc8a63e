package com.sysalin.tv.core.cloud

import javax.inject.Inject
import javax.inject.Singleton

/** The cloud library file playing now, in memory for the run of the app. */
@Singleton
class CloudLibraryPlaybackSessionStore @Inject constructor()
