/*
 * Jellyfin provider that inherits every request from MediaBrowserProvider and sets only its id,
 * display name and the minimum server version enforced at sign-in.
 */
package com.sysalin.tv.data.mediaserver.jellyfin

import com.sysalin.tv.data.mediaserver.mediabrowser.MediaBrowserProvider
import com.sysalin.tv.data.mediaserver.mediabrowser.ServerClientIdentity
import okhttp3.OkHttpClient

class JellyfinProvider(http: OkHttpClient, identity: ServerClientIdentity) : MediaBrowserProvider(http, identity) {
    override val id: String = "jellyfin"
    override val displayName: String = "Jellyfin"
    override val minimumVersion: String = "10.8.0"
}
