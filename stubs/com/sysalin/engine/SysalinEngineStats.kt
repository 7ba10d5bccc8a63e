// Stand-in for the Sysalin torrent engine's stats snapshot (com.sysalin.engine), which is not
// published to any reachable registry. A plain value holder of what the stand-in engine reports.
package com.sysalin.engine

data class SysalinEngineStats(
    val downloadRateBytesPerSecond: Long = 0L,
    val uploadRateBytesPerSecond: Long = 0L,
    val connectedPeers: Int = 0,
    val connectedSeeds: Int = 0,
    val diskCacheUsedBytes: Long = 0L,
    val diskCacheProtectedBytes: Long = 0L,
)
