package com.sysalin.tv.core.party

/** UI state for the party feature. */
data class PartyUiState(
    val party: ActiveParty? = null,
    val busy: Boolean = false,
)
