// Stand-in for DoviBridge, the native Dolby Vision conversion bridge (a device/native library that
// is not rebuilt here, and which no reachable registry serves). Instead of probing native code it
// reports that realtime conversion is unavailable, with an empty bridge version.
package com.sysalin.tv.core.player

object DoviBridge {
    class RealtimeConversionProbe(
        val reason: String,
        val bridgeVersion: String,
    )

    fun probeRealtimeConversionSupport(sourceUrl: String?): RealtimeConversionProbe =
        RealtimeConversionProbe(reason = "native Dolby Vision bridge not available", bridgeVersion = "")
}
