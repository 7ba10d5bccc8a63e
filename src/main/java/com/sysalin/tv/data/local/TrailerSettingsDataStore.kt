package com.sysalin.tv.data.local

import android.content.Context
import com.sysalin.tv.core.profile.ProfileManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Trailer playback settings of the active profile. */
@Singleton
class TrailerSettingsDataStore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
)
