/*
 * Permits party use only when flags is true and auth is a full account, so true with Loading
 * yields false.
 */
package com.sysalin.tv.core.party

import com.sysalin.tv.domain.model.AuthState

internal class PartyCanUseFunction : suspend (Boolean, AuthState) -> Boolean {

    override suspend fun invoke(
        flags: Boolean,
        authState: AuthState,
    ): Boolean = flags && authState is AuthState.FullAccount
}
