package com.sysalin.tv.domain.model

/** An external subtitle track offered by an addon (Stremio subtitle object) or a local plugin. */
data class Subtitle(
    val id: String,
    val url: String,
    val lang: String,
    val addonName: String = "",
    val addonLogo: String? = null,
    /** Headers the download of [url] needs, if any. */
    val headers: Map<String, String>? = null,
)
