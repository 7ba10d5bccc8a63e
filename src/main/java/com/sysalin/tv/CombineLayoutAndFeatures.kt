/*
 * Builds a MainUiPrefs holding only the full-layout flags and the discover location, so every
 * other field keeps its constructor default.
 */
package com.sysalin.tv

import com.sysalin.tv.domain.model.DiscoverLocation

internal fun combineLayoutAndFeatures(
    detail: Boolean,
    discover: Boolean,
    heroFull: Boolean,
    subLogoFull: Boolean,
    discoverLocation: DiscoverLocation
) = MainUiPrefs(
    detailLayoutFullState = detail,
    discoverShowOnFullState = discover,
    heroShowOnFull = heroFull,
    subLogoShowOnFull = subLogoFull,
    discoverLocation = discoverLocation
)
