/*
 * Collects auth states and ends the active party session once the user is signed in but not with a
 * full account.
 */
package com.sysalin.tv.core.party

import com.sysalin.tv.domain.model.AuthState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock

internal class PartyAuthStateCollector(
    private val repository: PartyRepository,
) : FlowCollector<AuthState> {

    override suspend fun emit(value: AuthState) {
        // Loading is ignored so a transient state cannot end the party, and with no party there is
        // nothing to stop.
        if (value is AuthState.FullAccount || value is AuthState.Loading || repository._state.value.party == null) {
            return
        }
        repository.mutex.withLock {
            with(repository) { stopSession() }
        }
    }
}
