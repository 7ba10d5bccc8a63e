package com.sysalin.tv.data.local

/**
 * Hardware-decode mode used by the mpv player.
 */
enum class MpvHardwareDecodeMode {
    LEGACY_DIRECT_COPY,
    AUTO_SAFE,
    HARDWARE_COPY,
    HARDWARE_DIRECT,
    DISABLED,
}
