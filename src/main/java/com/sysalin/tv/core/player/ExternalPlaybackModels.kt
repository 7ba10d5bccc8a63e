package com.sysalin.tv.core.player

/** The title and episode a session with an external player plays, and for which profile. */
data class ExternalPlaybackMetadata(
    val contentId: String,
    val contentType: String,
    val contentName: String,
    val poster: String?,
    val backdrop: String?,
    val logo: String?,
    /** The played video: the episode id of a series, the content id of a movie. */
    val videoId: String,
    val season: Int?,
    val episode: Int?,
    val episodeTitle: String?,
    val year: Int? = null,
    /** The profile the session belongs to; null for the active one. */
    val profileId: Int? = null,
)

/** An external subtitle handed to the external player with the video. */
data class SubtitleInput(
    val url: String,
    val name: String? = null,
    val language: String? = null,
)

/** The episode to play after an external player finished one, for the Stream screen to open. */
data class ExternalAutoNextEpisode(
    val contentId: String,
    val contentType: String,
    val contentName: String,
    val poster: String?,
    val backdrop: String?,
    val logo: String?,
    val year: Int?,
    val profileId: Int?,
    val nextSeason: Int?,
    val nextEpisode: Int?,
    val nextVideoId: String,
)
