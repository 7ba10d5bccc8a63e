/*
 * Fetches every URL concurrently and builds a map keyed by URL. Duplicate URLs collapse to one
 * entry, and failed fetches map to null.
 */
package com.sysalin.tv.ui.screens.addon

import com.sysalin.tv.domain.model.Addon
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun AddonManagerViewModel.fetchAddedAddons(urls: List<String>): Map<String, Addon?> = coroutineScope {
    urls.map { url ->
        async { fetchAddedAddon(url) }
    }.awaitAll()
        .toMap()
}
