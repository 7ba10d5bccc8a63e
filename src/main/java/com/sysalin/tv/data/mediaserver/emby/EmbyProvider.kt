/*
 * Emby provider that reuses the whole MediaBrowser API and sets only the id, display name and the
 * minimum version that signIn checks.
 */
package com.sysalin.tv.data.mediaserver.emby

import com.sysalin.tv.data.mediaserver.mediabrowser.MediaBrowserProvider
import com.sysalin.tv.data.mediaserver.mediabrowser.ServerClientIdentity
import okhttp3.OkHttpClient

class EmbyProvider(http: OkHttpClient, identity: ServerClientIdentity) : MediaBrowserProvider(http, identity) {
    override val id: String = "emby"
    override val displayName: String = "Emby"
    override val minimumVersion: String = "4.7.0"
}
