/*
 * Describes a watch option: quality, DV and HDR flags, languages, voice, count.
 */
package com.sysalin.tv.kinohub

data class KhWatch(
    val quality: KinoHubStreamInfo.Quality?,
    val dv: Boolean,
    val hdr: Boolean,
    val langs: List<String>,
    val voice: String?,
    val count: Int
)
