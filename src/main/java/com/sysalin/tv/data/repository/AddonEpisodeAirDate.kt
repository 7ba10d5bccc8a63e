/*
 * Season, episode and release text for one episode, all nullable.
 */
package com.sysalin.tv.data.repository

data class AddonEpisodeAirDate(
    val season: Int?,
    val episode: Int?,
    val released: String?
)
