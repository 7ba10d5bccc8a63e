// Stand-in for the Sysalin torrent engine's event kinds (com.sysalin.engine), which is not
// published to any reachable registry. Only the kinds the app tells apart.
package com.sysalin.engine

enum class SysalinEventType {
    TorrentError,
    StreamStopped,
}
