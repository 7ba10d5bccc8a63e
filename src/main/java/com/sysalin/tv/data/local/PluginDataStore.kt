package com.sysalin.tv.data.local

import android.content.Context
import com.squareup.moshi.Moshi
import com.sysalin.tv.core.profile.ProfileManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Local scraper plugins and their repositories, per profile. */
@Singleton
class PluginDataStore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val moshi: Moshi,
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
)
