package com.sysalin.tv.core.cloud

import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.remote.api.PremiumizeApi
import javax.inject.Inject
import javax.inject.Singleton

/** The Premiumize side of the cloud library, signed in with the profile's Premiumize key. */
@Singleton
class PremiumizeCloudLibraryProviderApi @Inject constructor(
    private val debridSettingsDataStore: DebridSettingsDataStore,
    private val premiumizeApi: PremiumizeApi,
)
