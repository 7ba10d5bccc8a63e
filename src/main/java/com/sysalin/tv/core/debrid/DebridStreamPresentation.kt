package com.sysalin.tv.core.debrid

import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.local.StreamBadgeSettingsDataStore
import javax.inject.Inject
import javax.inject.Singleton

/** How fetched debrid streams are presented, after the profile's debrid and badge settings. */
@Singleton
class DebridStreamPresentation @Inject constructor(
    private val debridSettingsDataStore: DebridSettingsDataStore,
    private val streamBadgeSettingsDataStore: StreamBadgeSettingsDataStore,
    private val formatter: DebridStreamFormatter,
)
