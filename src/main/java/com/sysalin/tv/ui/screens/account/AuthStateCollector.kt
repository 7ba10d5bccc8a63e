/*
 * Applies each auth state to the account screen's state. Loading and SignedOut clear the owner,
 * the stats and the loading flag. FullAccount keeps them, sets the owner to the user's id and
 * starts both loads.
 */
package com.sysalin.tv.ui.screens.account

import com.sysalin.tv.domain.model.AuthState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class AuthStateCollector(
    private val viewModel: AccountViewModel,
) : FlowCollector<AuthState> {
    override suspend fun emit(value: AuthState) {
        viewModel._uiState.update { state ->
            val nextOwnerId = if (value is AuthState.SignedOut || value is AuthState.Loading) {
                null
            } else {
                state.effectiveOwnerId
            }
            state.copy(
                authState = value,
                connectedStats = if (value is AuthState.FullAccount) state.connectedStats else null,
                isStatsLoading = if (value is AuthState.FullAccount) state.isStatsLoading else false,
                effectiveOwnerId = nextOwnerId,
            )
        }
        viewModel.updateEffectiveOwnerId(value)
        // Both loads run again on every FullAccount emission, even when the user hasn't changed.
        if (value is AuthState.FullAccount) {
            viewModel.loadConnectedStats()
            viewModel.loadSyncOverview()
        }
    }
}
