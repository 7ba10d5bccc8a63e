package com.sysalin.tv.kinohub

/** Top tab-nav destinations of the hub. */
enum class KinoHubTab {
    /**
     * Declaration order fixes each ordinal and the order of entries.
     */
    HOME,
    MOVIES,
    SERIES,
    LIVE,
    MINE,
    SEARCH,
    SETTINGS,
}
