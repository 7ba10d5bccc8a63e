/*
 * Three plain enum constants naming candidate scopes, carrying no data.
 */
package com.sysalin.tv.ui.screens.player.autosync

enum class AutoSyncCandidateScope {
    STARTUP_SEARCH,
    SELECTED_ONLY,
    SELECTED_THEN_SEARCH,
}
