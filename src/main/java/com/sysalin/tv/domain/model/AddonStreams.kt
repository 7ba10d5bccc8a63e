/*
 * Pairs a list of streams with an addon's name and nullable logo.
 */
package com.sysalin.tv.domain.model

data class AddonStreams(
    val addonName: String,
    val addonLogo: String?,
    val streams: List<Stream>
)
