/*
 * Lists three alternative sources as a fixed set of preference values.
 */
package com.sysalin.tv.data.local

enum class MoreLikeThisSourcePreference {
    TRAKT, TMDB, SIMKL
}
