/*
 * Joins the party again by its code rather than its id, using this device's identity, and returns
 * the snapshot.
 */
package com.sysalin.tv.core.party

internal class PartyRejoinRequest(
    private val repository: PartyRepository,
    private val party: ActiveParty,
) : suspend () -> PartySnapshot {

    override suspend fun invoke(): PartySnapshot {
        return repository.api.join(party.code, repository.identity())
    }
}
