/*
 * Copies each new profile list's names and avatar colours into the sync overview already in state,
 * matched by profile id. Entries with no match keep their values, new profiles aren't added, and
 * nothing happens before an overview exists.
 */
package com.sysalin.tv.ui.screens.account

import com.sysalin.tv.domain.model.UserProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ProfileNamesCollector(
    private val viewModel: AccountViewModel,
) : FlowCollector<List<UserProfile>> {
    override suspend fun emit(value: List<UserProfile>) {
        val current = viewModel._uiState.value.syncOverview ?: return
        val enriched = current.copy(
            perProfile = current.perProfile.map { stat ->
                val match = value.firstOrNull { it.id == stat.profileId }
                if (match != null) stat.copy(name = match.name, avatarColorHex = match.avatarColorHex)
                else stat
            },
        )
        viewModel._uiState.update { it.copy(syncOverview = enriched) }
    }
}
