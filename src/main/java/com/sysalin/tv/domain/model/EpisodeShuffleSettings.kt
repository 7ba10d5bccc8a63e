package com.sysalin.tv.domain.model

/** How "random episode" behaves for a show. */
data class EpisodeShuffleSettings(
    /** Pick a new episode each time the show is opened (rather than keep the last pick). */
    val reshuffleOnLaunch: Boolean = false,
    /** Also pick episodes the profile has already watched. */
    val includeWatched: Boolean = false,
)
