package com.sysalin.tv.core.cloud

import com.sysalin.tv.data.local.DebridSettingsDataStore
import javax.inject.Inject
import javax.inject.Singleton

/** The files kept in the profile's debrid cloud storage (Torbox, Premiumize), as a library. */
@Singleton
class CloudLibraryRepository @Inject constructor(
    private val debridSettingsDataStore: DebridSettingsDataStore,
    private val torboxApi: TorboxCloudLibraryProviderApi,
    private val premiumizeApi: PremiumizeCloudLibraryProviderApi,
)
