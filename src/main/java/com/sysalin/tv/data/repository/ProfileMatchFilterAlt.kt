/*
 * Uses the same test as ProfileMatchFilter: it is true only for keys whose profileId equals the
 * stored one.
 */
package com.sysalin.tv.data.repository

internal class ProfileMatchFilterAlt(
    private val profileId: Int
) : (WatchProgressRepositoryImpl.ProfileContentKey) -> Boolean {
    override fun invoke(it: WatchProgressRepositoryImpl.ProfileContentKey): Boolean {
        return it.profileId == profileId
    }
}
