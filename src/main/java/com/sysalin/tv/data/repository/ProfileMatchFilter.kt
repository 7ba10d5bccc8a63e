/*
 * A predicate that is true only for keys whose profileId equals the id given at construction.
 */
package com.sysalin.tv.data.repository

internal class ProfileMatchFilter(
    private val profileId: Int
) : (WatchProgressRepositoryImpl.ProfileContentKey) -> Boolean {
    override fun invoke(it: WatchProgressRepositoryImpl.ProfileContentKey): Boolean {
        return it.profileId == profileId
    }
}
