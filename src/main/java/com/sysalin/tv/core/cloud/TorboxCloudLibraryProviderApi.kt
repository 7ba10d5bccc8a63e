package com.sysalin.tv.core.cloud

import com.sysalin.tv.core.debrid.DebridService
import com.sysalin.tv.core.debrid.hasDebridVideoExtension
import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.remote.api.TorboxApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/** The Torbox side of the cloud library, signed in with the profile's Torbox key. */
@Singleton
class TorboxCloudLibraryProviderApi @Inject constructor(
    private val debridSettingsDataStore: DebridSettingsDataStore,
    private val torboxApi: TorboxApi,
) {
    /** The video files of the account's torrents; none without a key. */
    suspend fun files(): List<CloudLibraryFile> {
        val key = apiKey().ifEmpty { return emptyList() }
        return torboxApi.getTorrents("Bearer $key").body()?.data.orEmpty().flatMap { torrent ->
            torrent.files.orEmpty()
                .filter { it.id != null && it.displayName().hasDebridVideoExtension() }
                .map { CloudLibraryFile("torbox:${torrent.id}:${it.id}", DebridService.TORBOX, it.displayName(), it.size, torrentId = torrent.id, fileId = it.id) }
        }
    }

    /** The download url TorBox gives for [file] now. */
    suspend fun downloadUrl(file: CloudLibraryFile): String? {
        val torrentId = file.torrentId ?: return null
        return torboxApi.requestDownloadLink(apiKey(), torrentId, file.fileId).body()?.data?.takeIf { it.isNotBlank() }
    }

    private suspend fun apiKey() = DebridService.TORBOX.apiKey(debridSettingsDataStore.settings.first())
}
