/*
 * True only if authenticated within the given profile's scope.
 */
package com.sysalin.tv.data.mdblist

internal class IsAuthenticated {
    suspend operator fun invoke(state: MdbListAuthState, profileId: Int): Boolean =
        state.isAuthenticated && state.scope.profileId == profileId
}
