package com.sysalin.tv

/**
 * Snapshot of everything needed to render the splash background.
 */
data class SplashBackground(
    val profileColorHex: String? = null,
    val backgroundUrl: String? = null,
    /** Cache key for the background image. */
    val backgroundCacheKey: String? = null,
    val skipGradient: Boolean = false,
    /** Drawable resource id for the brand wordmark image. */
    val brandWordmarkRes: Int? = null,
)
