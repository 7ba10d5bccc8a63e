/*
 * Resolves a torrent to a direct Real-Debrid link in a fixed sequence: add the magnet, read the
 * torrent's files, select one, read the torrent again, then unrestrict its first link. `resolve`
 * only supplies the key from the current settings. The second info read must come after
 * `selectFiles`, because the status and links checked are taken from that read. When no file
 * matches, or the torrent is not "downloaded" with a link, the added torrent is deleted before
 * returning a Failure.
 */
package com.sysalin.tv.core.debrid

import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.remote.api.RealDebridApi
import com.sysalin.tv.domain.model.StreamClientResolve
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * Turns a torrent into a direct Real-Debrid link: add the magnet, select the wanted file, and
 * unrestrict its link once the torrent is downloaded (cached). A torrent that is not ready is
 * deleted again.
 */
@Singleton
class RealDebridDirectDebridResolver @Inject constructor(
    private val dataStore: DebridSettingsDataStore,
    private val api: RealDebridApi,
    private val fileSelector: RealDebridFileSelector,
) {
    suspend fun resolve(
        infoHash: String,
        resolve: StreamClientResolve,
        season: Int?,
        episode: Int?,
    ): DirectDebridLinkResult {
        val apiKey = DebridService.REAL_DEBRID.apiKey(dataStore.settings.first())
        if (apiKey.isEmpty()) return DirectDebridLinkResult.Failure("Real-Debrid: no api key")
        return resolveWithKey(apiKey, infoHash, resolve, season, episode)
    }

    internal suspend fun resolveWithKey(
        apiKey: String,
        infoHash: String,
        resolve: StreamClientResolve,
        season: Int?,
        episode: Int?,
    ): DirectDebridLinkResult {
        val authorization = "Bearer $apiKey"
        val magnet = debridMagnet(infoHash, resolve.magnetUri, resolve.torrentName, resolve.sources)

        val added = api.addMagnet(authorization, magnet)
        // No id in the body means the add failed, and the HTTP code is reported.
        val torrentId = added.body()?.id
            ?: return DirectDebridLinkResult.Failure("Real-Debrid: HTTP ${added.code()}")

        // A failed info call yields an empty list. The selector then matches nothing and the
        // torrent is deleted below.
        val files = api.getTorrentInfo(authorization, torrentId).body()?.files.orEmpty()
        val file = fileSelector.selectFile(files, resolve, season, episode)
        val fileId = file?.id
        if (fileId == null) {
            api.deleteTorrent(authorization, torrentId)
            return DirectDebridLinkResult.Failure("Real-Debrid: no matching file")
        }
        // Real-Debrid takes the selected file id as a string. Only that one file is selected.
        api.selectFiles(authorization, torrentId, fileId.toString())

        val info = api.getTorrentInfo(authorization, torrentId).body()
        val hosterLink = info?.links?.firstOrNull()
        // The status must be exactly "downloaded" and at least one link must exist. Any other
        // status counts as not cached.
        if (info?.status != "downloaded" || hosterLink == null) {
            api.deleteTorrent(authorization, torrentId)
            return DirectDebridLinkResult.Failure("Real-Debrid: torrent not cached")
        }

        val unrestricted = api.unrestrictLink(authorization, hosterLink)
        val url = unrestricted.body()?.download?.takeIf { it.isNotBlank() }
            ?: return DirectDebridLinkResult.Failure("Real-Debrid: HTTP ${unrestricted.code()}")
        // The filename prefers the unrestrict response's own, else the selected file's display
        // name. `file` is non-null here because `fileId` was checked.
        return DirectDebridLinkResult.Link(url, unrestricted.body()?.filename ?: file.displayName())
    }
}
