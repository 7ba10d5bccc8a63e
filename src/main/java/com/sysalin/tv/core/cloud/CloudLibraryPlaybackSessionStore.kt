package com.sysalin.tv.core.cloud

import javax.inject.Inject
import javax.inject.Singleton

/** The cloud library file playing now, in memory for the run of the app. */
@Singleton
class CloudLibraryPlaybackSessionStore @Inject constructor() {
    /** The file the library last opened in the player. */
    @Volatile
    var current: CloudLibraryFile? = null
}
