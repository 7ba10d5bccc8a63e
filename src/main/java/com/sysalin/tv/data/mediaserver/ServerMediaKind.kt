/*
 * Serializable media kinds, each tagged with a content-type string.
 */
package com.sysalin.tv.data.mediaserver

import kotlinx.serialization.Serializable

@Serializable
enum class ServerMediaKind(val contentType: String) {
    MOVIE("movie"),
    SERIES("series"),
    COLLECTION("collection"),
    MIXED("mixed");

    companion object {
        /**
         * Trims and lowercases the input; "tv" or "show" give SERIES and "film" gives MOVIE, while
         * null, unknown, "collection" and "mixed" give null.
         */
        fun fromContentType(type: String?): ServerMediaKind? =
            when (type?.trim()?.lowercase()) {
                "series", "tv", "show" -> SERIES
                "movie", "film" -> MOVIE
                else -> null
            }
    }
}
