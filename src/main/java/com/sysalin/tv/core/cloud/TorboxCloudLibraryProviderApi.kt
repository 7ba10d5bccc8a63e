package com.sysalin.tv.core.cloud

import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.remote.api.TorboxApi
import javax.inject.Inject
import javax.inject.Singleton

/** The Torbox side of the cloud library, signed in with the profile's Torbox key. */
@Singleton
class TorboxCloudLibraryProviderApi @Inject constructor(
    private val debridSettingsDataStore: DebridSettingsDataStore,
    private val torboxApi: TorboxApi,
)
