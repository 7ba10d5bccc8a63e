package com.sysalin.tv.core.torrent

import android.content.Context

/** The device's torrent (P2P) settings; provided by TorrentModule. */
class TorrentSettings(
    private val context: Context,
)

/** A snapshot of the torrent settings. */
data class TorrentSettingsData(
    /** Peer-to-peer streaming is on (the user consented to it). */
    val p2pEnabled: Boolean = false,
)
