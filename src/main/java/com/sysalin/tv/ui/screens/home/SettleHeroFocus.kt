/*
 * Sets the rapid-navigation flag when hero focus moves again within the same row soon after the
 * last navigation, and clears it once the settle delay has passed.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal suspend fun settleHeroFocus(
    activeHeroItemKey: String?,
    activeRowKey: MutableState<String>,
    lastHeroNavigationAtMs: MutableLongState,
    lastRapidNavRowKey: MutableState<String>,
    isRapidHorizontalNav: MutableState<Boolean>,
    heroFocusSettleDelayMs: MutableLongState,
) {
    if (activeHeroItemKey == null) return
    val currentRowKey = activeRowKey.value
    val now = System.currentTimeMillis()
    val timeSinceLastNav = now - lastHeroNavigationAtMs.longValue
    // Only a gap of 1 to 300 ms counts. A gap of 0 or a negative gap, where the stored time is
    // later than now, does not.
    val withinRapidNavWindow = timeSinceLastNav in 1L..300L

    val rapidNavContinuation =
        withinRapidNavWindow && lastRapidNavRowKey.value == currentRowKey

    if (rapidNavContinuation) {
        isRapidHorizontalNav.value = true
    }
    lastRapidNavRowKey.value = currentRowKey

    delay(heroFocusSettleDelayMs.longValue)

    isRapidHorizontalNav.value = false
}
