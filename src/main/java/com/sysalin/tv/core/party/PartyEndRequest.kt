/*
 * Ends the given party on the server on behalf of this device and returns the resulting snapshot.
 */
package com.sysalin.tv.core.party

internal class PartyEndRequest(
    private val repository: PartyRepository,
    private val party: ActiveParty,
) : suspend () -> PartySnapshot {

    override suspend fun invoke(): PartySnapshot {
        return repository.api.end(party.id, repository.deviceId())
    }
}
