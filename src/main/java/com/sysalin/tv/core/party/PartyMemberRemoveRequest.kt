/*
 * Asks the server to remove one member from the party, acting as this device, and returns the
 * snapshot reflecting the removal.
 */
package com.sysalin.tv.core.party

internal class PartyMemberRemoveRequest(
    private val repository: PartyRepository,
    private val party: ActiveParty,
    private val memberId: String,
) : suspend () -> PartySnapshot {

    override suspend fun invoke(): PartySnapshot {
        return repository.api.removeMember(
            partyId = party.id,
            deviceId = repository.deviceId(),
            memberId = memberId,
        )
    }
}
