package com.sysalin.tv.data.local

/** When the display refresh rate follows the video: never, at start, or at start and back at stop. */
enum class FrameRateMatchingMode {
    OFF,
    START,
    START_STOP,
}
