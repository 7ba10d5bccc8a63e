package com.sysalin.tv.data.local

import com.sysalin.tv.core.profile.ProfileManager
import javax.inject.Inject
import javax.inject.Singleton

/** Installed addons and their order for the active profile. */
@Singleton
class AddonPreferences @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
)
