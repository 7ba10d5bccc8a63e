/*
 * Saves the party's playback state through the same update call used for publishing media.
 */
package com.sysalin.tv.core.party

internal class PartyPlaybackPersistRequest(
    private val repository: PartyRepository,
    private val party: ActiveParty,
    private val playback: PartyPlayback,
) : suspend () -> PartySnapshot {

    override suspend fun invoke(): PartySnapshot {
        // Media is passed as null here, unlike the media publish request, so only playback is
        // supplied.
        return repository.api.update(
            partyId = party.id,
            deviceId = repository.deviceId(),
            media = null,
            playback = playback,
        )
    }
}
