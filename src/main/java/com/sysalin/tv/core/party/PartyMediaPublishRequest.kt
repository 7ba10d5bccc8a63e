/*
 * Sends new media and its playback state for the party in one update call, identifying the sender
 * by device id, and returns the server's snapshot.
 */
package com.sysalin.tv.core.party

internal class PartyMediaPublishRequest(
    private val repository: PartyRepository,
    private val party: ActiveParty,
    private val media: PartyMedia,
    private val playback: PartyPlayback,
) : suspend () -> PartySnapshot {

    override suspend fun invoke(): PartySnapshot {
        return repository.api.update(
            partyId = party.id,
            deviceId = repository.deviceId(),
            media = media,
            playback = playback,
        )
    }
}
