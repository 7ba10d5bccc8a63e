package com.sysalin.tv.core.cloud

import com.sysalin.tv.core.debrid.DebridService
import com.sysalin.tv.core.debrid.hasDebridVideoExtension
import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.remote.api.PremiumizeApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/** The Premiumize side of the cloud library, signed in with the profile's Premiumize key. */
@Singleton
class PremiumizeCloudLibraryProviderApi @Inject constructor(
    private val debridSettingsDataStore: DebridSettingsDataStore,
    private val premiumizeApi: PremiumizeApi,
) {
    /** The video files of the account's cloud storage, with their links; none without a key. */
    suspend fun files(): List<CloudLibraryFile> {
        val key = DebridService.PREMIUMIZE.apiKey(debridSettingsDataStore.settings.first()).ifEmpty { return emptyList() }
        return premiumizeApi.listAllItems(key).body()?.files.orEmpty()
            .filter { !it.id.isNullOrBlank() && it.name.orEmpty().hasDebridVideoExtension() }
            .map { CloudLibraryFile("premiumize:${it.id}", DebridService.PREMIUMIZE, it.name.orEmpty(), it.size, url = it.streamLink ?: it.link) }
    }
}
