/*
 * Asks the party API to set host-only mode on the party for this device and returns the resulting
 * snapshot.
 */
package com.sysalin.tv.core.party

internal suspend fun PartyRepository.hostOnlySnapshot(party: ActiveParty, enabled: Boolean): PartySnapshot = api.setHostOnly(party.id, deviceId(), enabled)
