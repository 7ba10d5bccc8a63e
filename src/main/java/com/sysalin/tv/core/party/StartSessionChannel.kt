/*
 * Opens a party channel in the session scope and passes its message, presence and connection
 * callbacks to the repository's handlers.
 */
package com.sysalin.tv.core.party

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun PartyRepository.startSessionChannel(partyChannel: PartyChannel, session: CoroutineScope) {
    // Each callback only launches a coroutine in session and returns at once, so the channel's
    // caller never waits for handler work; a failure in open is logged as a warning instead of
    // rethrown.
    try { partyChannel.open(session, { event, payload -> session.launch { onMessage(event, payload) } }, { joins, leaves -> session.launch { onPresence(joins, leaves) } }, { connected -> session.launch { onConnection(connected) } }) } catch (throwable: Throwable) { Log.w("Party", "Watch party channel failed", throwable) }
}
