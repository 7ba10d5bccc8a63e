/*
 * Takes this device out of the given party on the server and returns the updated party snapshot.
 */
package com.sysalin.tv.core.party

internal class PartyLeaveRequest(
    private val repository: PartyRepository,
    private val party: ActiveParty,
) : suspend () -> PartySnapshot {

    override suspend fun invoke(): PartySnapshot {
        return repository.api.leave(party.id, repository.deviceId())
    }
}
