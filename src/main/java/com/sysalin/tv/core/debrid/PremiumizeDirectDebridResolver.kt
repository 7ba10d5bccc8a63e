/*
 * Resolves a torrent to a direct Premiumize link with a single request. `resolve` reads the key
 * from the current settings. `resolveWithKey` builds the magnet, calls the direct-download
 * endpoint, and hands the returned content to the file selector. A failed response or an unmatched
 * file comes back as a Failure whose message starts with "Premiumize:". Exceptions from the api
 * are not caught here; `DirectDebridResolver` turns them into a Failure.
 */
package com.sysalin.tv.core.debrid

import com.sysalin.tv.data.local.DebridSettingsDataStore
import com.sysalin.tv.data.remote.api.PremiumizeApi
import com.sysalin.tv.domain.model.StreamClientResolve
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/** Turns a cached torrent into a direct Premiumize link through its direct-download call. */
@Singleton
class PremiumizeDirectDebridResolver @Inject constructor(
    private val dataStore: DebridSettingsDataStore,
    private val api: PremiumizeApi,
    private val fileSelector: PremiumizeDirectDownloadFileSelector,
) {
    suspend fun resolve(
        infoHash: String,
        resolve: StreamClientResolve,
        season: Int?,
        episode: Int?,
    ): DirectDebridLinkResult {
        // Settings are read once per call, so a key changed later is seen on the next resolve.
        val apiKey = DebridService.PREMIUMIZE.apiKey(dataStore.settings.first())
        // A blank key fails at once, without any network call.
        if (apiKey.isEmpty()) return DirectDebridLinkResult.Failure("Premiumize: no api key")
        return resolveWithKey(apiKey, infoHash, resolve, season, episode)
    }

    internal suspend fun resolveWithKey(
        apiKey: String,
        infoHash: String,
        resolve: StreamClientResolve,
        season: Int?,
        episode: Int?,
    ): DirectDebridLinkResult {
        val magnet = debridMagnet(infoHash, resolve.magnetUri, resolve.torrentName, resolve.sources)

        val response = api.directDownload(apiKey, magnet)
        val body = response.body()
        // The status must be exactly "success". Any other status, or a missing body, fails with
        // the service's message, falling back to the HTTP code.
        if (!response.isSuccessful || body == null || body.status != "success") {
            return DirectDebridLinkResult.Failure(
                "Premiumize: " + (body?.message ?: "HTTP ${response.code()}"),
            )
        }
        // A null content list becomes empty, so the selector finds nothing and this returns "no
        // matching file".
        val file = fileSelector.selectFile(body.content.orEmpty(), resolve, season, episode)
            ?: return DirectDebridLinkResult.Failure("Premiumize: no matching file")
        // The selector accepts only files with a link.
        return DirectDebridLinkResult.Link(file.link.orEmpty(), file.displayName())
    }
}
