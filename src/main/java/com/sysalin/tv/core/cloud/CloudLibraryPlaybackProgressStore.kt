package com.sysalin.tv.core.cloud

import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.local.ProfileDataStoreFactory
import javax.inject.Inject
import javax.inject.Singleton

/** How far each profile got in its cloud library files, kept in a per-profile file. */
@Singleton
class CloudLibraryPlaybackProgressStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
)
