package com.sysalin.tv.data.local

import com.sysalin.tv.core.profile.ProfileManager
import javax.inject.Inject
import javax.inject.Singleton

/** Audio delay remembered per audio output route, for the active profile. */
@Singleton
class AudioDelayRouteDataStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
)
