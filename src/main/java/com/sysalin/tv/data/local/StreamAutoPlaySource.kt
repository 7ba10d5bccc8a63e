package com.sysalin.tv.data.local

/** Which sources auto-play picks from: all, or only the selected addons and plugins. */
enum class StreamAutoPlaySource {
    ALL_SOURCES,
    SELECTED_SOURCES,
}
