/*
 * Suspends while showing a party notice: it sets the shared state, waits three seconds, then
 * clears the state back to null.
 */
package com.sysalin.tv.ui.screens.player

import androidx.compose.runtime.MutableState
import com.sysalin.tv.core.party.PartyNotice
import kotlinx.coroutines.delay

internal suspend fun showPartyNotice(
    partyNotice: MutableState<PartyNotice?>,
    notice: PartyNotice,
) {
    partyNotice.value = notice
    delay(3_000L)
    partyNotice.value = null
}
