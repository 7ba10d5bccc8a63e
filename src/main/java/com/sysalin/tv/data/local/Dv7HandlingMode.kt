package com.sysalin.tv.data.local

/** What the player does with Dolby Vision profile 7 video. */
enum class Dv7HandlingMode {
    AUTO,
    /** Play the HDR10 base layer only. */
    HDR10_BASE_LAYER,
    /** Convert to profile 8.1. */
    CONVERT_TO_DV81;

    companion object {
        /** The stored entry name; an absent or unknown one gives AUTO. */
        fun fromStoredString(value: String?): Dv7HandlingMode =
            entries.firstOrNull { it.name == value } ?: AUTO
    }
}
