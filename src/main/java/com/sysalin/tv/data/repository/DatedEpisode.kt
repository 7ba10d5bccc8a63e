package com.sysalin.tv.data.repository

/**
 * One episode of an episode-rating timeline. [day] is the air date in epoch days, or null when the
 * date is missing or unparseable. [rating] is only set on external entries.
 */
internal data class DatedEpisode(val season: Int, val episode: Int, val day: Long?, val rating: Double? = null)
