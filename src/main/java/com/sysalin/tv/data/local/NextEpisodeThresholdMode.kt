package com.sysalin.tv.data.local

/** How the point to offer the next episode is given: a percentage or minutes before the end. */
enum class NextEpisodeThresholdMode {
    PERCENTAGE,
    MINUTES_BEFORE_END,
}
