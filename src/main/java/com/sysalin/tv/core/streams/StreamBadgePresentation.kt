package com.sysalin.tv.core.streams

import com.sysalin.tv.data.local.StreamBadgeSettingsDataStore
import javax.inject.Inject
import javax.inject.Singleton

/** How streams show their badges, after the profile's badge settings. */
@Singleton
class StreamBadgePresentation @Inject constructor(
    private val streamBadgeSettingsDataStore: StreamBadgeSettingsDataStore,
)
