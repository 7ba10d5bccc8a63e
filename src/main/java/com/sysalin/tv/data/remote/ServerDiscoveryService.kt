package com.sysalin.tv.data.remote

import javax.inject.Inject
import javax.inject.Singleton

/** Finds media servers (Jellyfin, Emby) on the local network. */
@Singleton
class ServerDiscoveryService @Inject constructor()
