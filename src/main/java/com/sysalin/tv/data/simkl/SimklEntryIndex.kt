package com.sysalin.tv.data.simkl

import com.sysalin.tv.core.tracking.TrackingExternalIds

// ---------- Helpers ----------

private fun SimklMedia.normalizedTitleKey(): String? =
    title?.trim()?.lowercase()?.takeIf { it.isNotBlank() }

/**
 * Iterate over all alias keys for a set of external IDs.
 */
inline fun TrackingExternalIds.forEachAliasKey(action: (String) -> Unit) {
    simkl?.let { action("simkl:$it") }
    // Blank ids produce no key; trimming and lowercasing make differently cased or padded ids give
    // the same key.
    imdb?.trim()?.takeIf { it.isNotEmpty() }?.lowercase()?.let {
        action("imdb:$it")
        // The IMDb id is also emitted without a prefix, so it yields two keys.
        action(it)
    }
    tmdb?.let { action("tmdb:$it") }
    tvdb?.trim()?.takeIf { it.isNotEmpty() }?.lowercase()?.let { action("tvdb:$it") }
    mal?.let { action("mal:$it") }
    anidb?.let { action("anidb:$it") }
    anilist?.let { action("anilist:$it") }
    kitsu?.let { action("kitsu:$it") }
}
