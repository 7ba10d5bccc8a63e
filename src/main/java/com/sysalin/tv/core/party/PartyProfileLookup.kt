/*
 * Returns the first profile whose id equals profileId, or null when the list is empty or none
 * matches.
 */
package com.sysalin.tv.core.party

import com.sysalin.tv.domain.model.UserProfile

internal class PartyProfileLookup : suspend (List<UserProfile>, Int) -> UserProfile? {

    override suspend fun invoke(
        profiles: List<UserProfile>,
        profileId: Int,
    ): UserProfile? {
        return profiles.firstOrNull { it.id == profileId }
    }
}
