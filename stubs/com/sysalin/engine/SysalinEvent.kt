// Stand-in for the Sysalin torrent engine's event (com.sysalin.engine), which is not published to
// any reachable registry. A plain value holder for what the engine reports.
package com.sysalin.engine

data class SysalinEvent(
    val type: SysalinEventType,
    val requestId: String? = null,
    val torrentId: String? = null,
    val streamId: String? = null,
    val message: String? = null,
)
