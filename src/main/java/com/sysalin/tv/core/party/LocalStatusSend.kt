/*
 * After a 250 ms pause, sends the encoded presence as a "status" event on the current channel, if
 * there is one, and ignores any send failure.
 */
package com.sysalin.tv.core.party

import kotlinx.coroutines.delay

internal suspend fun PartyRepository.sendLocalStatus(presence: PartyPresence) {
    delay(250)
    runCatching { channel?.send("status", encodePresence(presence)) }
}
