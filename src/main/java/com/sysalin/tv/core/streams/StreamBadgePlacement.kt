package com.sysalin.tv.core.streams

/** Where a stream row shows its badges. */
enum class StreamBadgePlacement {
    BOTTOM,
}
