package com.sysalin.tv.core.cloud

import com.sysalin.tv.core.debrid.DebridService
import com.sysalin.tv.data.local.DebridSettingsDataStore
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** One video file of a debrid account's cloud storage; [url] is set when the service lists it with its link. */
data class CloudLibraryFile(
    val id: String,
    val provider: DebridService,
    val name: String,
    val size: Long?,
    val url: String? = null,
    val torrentId: Int? = null,
    val fileId: Int? = null,
)

/** The files kept in the profile's debrid cloud storage (Torbox, Premiumize), as a library. */
@Singleton
class CloudLibraryRepository @Inject constructor(
    private val debridSettingsDataStore: DebridSettingsDataStore,
    private val torboxApi: TorboxCloudLibraryProviderApi,
    private val premiumizeApi: PremiumizeCloudLibraryProviderApi,
) {
    /** On while the profile has a TorBox or Premiumize key; off, the library says so. */
    val isEnabled: Flow<Boolean> = debridSettingsDataStore.settings
        .map { DebridService.TORBOX.apiKey(it).isNotEmpty() || DebridService.PREMIUMIZE.apiKey(it).isNotEmpty() }
        .distinctUntilChanged()

    /** The files of each account with a key, TorBox's first; an account that fails adds none. */
    suspend fun files(): List<CloudLibraryFile> = listOf(torboxApi::files, premiumizeApi::files).flatMap { list ->
        try {
            list()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyList()
        }
    }

    /** The url [file] plays from: its listed link, else the one its service gives now. */
    suspend fun playbackUrl(file: CloudLibraryFile): String? =
        file.url ?: if (file.provider == DebridService.TORBOX) torboxApi.downloadUrl(file) else null
}
