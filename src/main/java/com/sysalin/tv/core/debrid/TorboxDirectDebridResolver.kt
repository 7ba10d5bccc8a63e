/*
 * Resolves a torrent to a direct TorBox link. `resolve` supplies the key from the current
 * settings, and `resolveWithKey` creates the torrent, reads it back, picks a file and requests
 * that file's download url. `createTorrent` and `getTorrent` are sent a Bearer header, while
 * `requestDownloadLink` receives the bare key. A torrent that is not cached is never deleted here;
 * only the calls' failures end the sequence, each as a Failure starting with "TorBox:".
 */
package com.sysalin.tv.core.debrid

import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.remote.api.TorboxApi
import com.sysalin.tv.domain.model.StreamClientResolve
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import okhttp3.RequestBody.Companion.toRequestBody

/** Turns a torrent into a direct TorBox link: add it, pick the file, ask for its download url. */
@Singleton
class TorboxDirectDebridResolver @Inject constructor(
    private val dataStore: DebridSettingsDataStore,
    private val api: TorboxApi,
    private val fileSelector: TorboxFileSelector,
) {
    suspend fun resolve(
        infoHash: String,
        resolve: StreamClientResolve,
        season: Int?,
        episode: Int?,
    ): DirectDebridLinkResult {
        val apiKey = DebridService.TORBOX.apiKey(dataStore.settings.first())
        if (apiKey.isEmpty()) return DirectDebridLinkResult.Failure("TorBox: no api key")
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
        // The magnet is sent as the raw request body, not as a form field.
        val magnet = debridMagnet(infoHash, resolve.magnetUri, resolve.torrentName, resolve.sources)

        val created = api.createTorrent(authorization, magnet.toRequestBody())
        // The failure message prefers the body's detail, then its error, then the HTTP code.
        val torrentId = created.body()?.data?.torrentId
            ?: return DirectDebridLinkResult.Failure(
                "TorBox: " + (created.body()?.detail ?: created.body()?.error ?: "HTTP ${created.code()}"),
            )

        val torrent = api.getTorrent(authorization, torrentId).body()?.data
        val files = torrent?.files.orEmpty()
        // An empty file list, including one from a failed `getTorrent` call, is treated as not
        // cached.
        if (files.isEmpty()) return DirectDebridLinkResult.Failure("TorBox: torrent not cached")
        val file = fileSelector.selectFile(files, resolve, season, episode)
            ?: return DirectDebridLinkResult.Failure("TorBox: no matching file")

        // The bare key is passed here, not the Bearer header used by the two calls above.
        val link = api.requestDownloadLink(apiKey, torrentId, file.id)
        // A blank url counts as failure, the same as a missing one.
        val url = link.body()?.data?.takeIf { it.isNotBlank() }
            ?: return DirectDebridLinkResult.Failure(
                "TorBox: " + (link.body()?.detail ?: "HTTP ${link.code()}"),
            )
        return DirectDebridLinkResult.Link(url, file.displayName())
    }
}
