/*
 * Pairs the hero and sub-logo landscape flags, hero first.
 */
package com.sysalin.tv

internal fun combineLandscapePrefs(
    heroLandscape: Boolean,
    subLogoLandscape: Boolean
): Pair<Boolean, Boolean> = heroLandscape to subLogoLandscape
