/*
 * Merges seven switch values from five preference sources into one AdvancedSettingsUiState flow,
 * and writes each toggle event back to the store it came from. Reads go from a store's flow
 * through combine into uiState and on to the screen. Writes go from onEvent into a store, whose
 * flow then updates uiState, so the screen never changes the state directly. Some writes are plain
 * calls and others are launched in viewModelScope.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.runtime.AppRestarter
import com.sysalin.tv.data.local.DeviceLocalPlayerPreferences
import com.sysalin.tv.data.local.ImagePerformancePreferences
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.PlayerSettingsDataStore
import com.sysalin.tv.data.local.SentrySettingsDataStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The advanced switches as their stores hold them. */
data class AdvancedSettingsUiState(
    val rgb565Enabled: Boolean = false,
    val smoothBringIntoViewEnabled: Boolean = true,
    val fastHorizontalNavigationEnabled: Boolean = false,
    val composeHighlighterEnabled: Boolean = false,
    val playerStatsHudEnabled: Boolean = false,
    val sentryEnabled: Boolean = false,
    val playbackIssueReportsEnabled: Boolean = false,
)

/**
 * The advanced settings screen (rendering, navigation, diagnostics switches; see
 * AdvancedSettingsEvent): each event writes its store. The image loader is built once per
 * process, so a new RGB 565 choice restarts the app.
 */
@HiltViewModel
class AdvancedSettingsViewModel @Inject constructor(
    private val layoutPreferenceDataStore: LayoutPreferenceDataStore,
    private val playerSettingsDataStore: PlayerSettingsDataStore,
    private val deviceLocalPlayerPreferences: DeviceLocalPlayerPreferences,
    private val sentrySettingsDataStore: SentrySettingsDataStore,
    private val imagePerformancePreferences: ImagePerformancePreferences,
    private val appRestarter: AppRestarter,
) : ViewModel() {

    /**
     * Groups the three layout flows into one Triple. This keeps the outer combine at five inputs,
     * the largest typed overload of combine.
     */
    private val navigation = combine(
        layoutPreferenceDataStore.smoothBringIntoViewEnabled,
        layoutPreferenceDataStore.fastHorizontalNavigationEnabled,
        layoutPreferenceDataStore.composeHighlighterEnabled,
        ::Triple,
    )

    /**
     * Starts eagerly and lives as long as viewModelScope. Combine emits only after every input has
     * emitted once; until then the defaults hold, with smooth scrolling on and everything else
     * off. The lambda's positional parameters, including the destructured Triple, must stay in the
     * same order as the sources above and as AdvancedSettingsUiState's constructor. Swapping two
     * of them would silently show one switch's value on another row.
     */
    val uiState: StateFlow<AdvancedSettingsUiState> = combine(
        imagePerformancePreferences.rgb565Enabled,
        navigation,
        deviceLocalPlayerPreferences.playerStatsHudEnabled,
        sentrySettingsDataStore.enabled,
        playerSettingsDataStore.playerSettings.map { it.playbackIssueReportsEnabled },
    ) { rgb565, (smooth, fast, highlighter), statsHud, sentry, issueReports ->
        AdvancedSettingsUiState(rgb565, smooth, fast, highlighter, statsHud, sentry, issueReports)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, AdvancedSettingsUiState())

    /**
     * Each event writes exactly one store and returns without touching uiState. The new value
     * reaches the screen only when that store's flow emits.
     */
    fun onEvent(event: AdvancedSettingsEvent) {
        when (event) {
            is AdvancedSettingsEvent.SetRgb565Enabled -> {
                // The choice is written before the restart so that the next process can read it.
                // This write is a direct call, not launched like the layout and playback writes
                // below, and the restart follows right after it.
                imagePerformancePreferences.setRgb565Enabled(event.enabled)
                appRestarter.restart()
            }
            is AdvancedSettingsEvent.SetSmoothBringIntoViewEnabled ->
                viewModelScope.launch { layoutPreferenceDataStore.setSmoothBringIntoViewEnabled(event.enabled) }
            is AdvancedSettingsEvent.SetFastHorizontalNavigationEnabled ->
                viewModelScope.launch { layoutPreferenceDataStore.setFastHorizontalNavigationEnabled(event.enabled) }
            is AdvancedSettingsEvent.SetComposeHighlighterEnabled ->
                viewModelScope.launch { layoutPreferenceDataStore.setComposeHighlighterEnabled(event.enabled) }
            is AdvancedSettingsEvent.SetPlayerStatsHudEnabled -> deviceLocalPlayerPreferences.setPlayerStatsHudEnabled(event.enabled)
            is AdvancedSettingsEvent.SetSentryEnabled -> sentrySettingsDataStore.setEnabled(event.enabled)
            is AdvancedSettingsEvent.SetPlaybackIssueReportsEnabled ->
                viewModelScope.launch { playerSettingsDataStore.setPlaybackIssueReportsEnabled(event.enabled) }
        }
    }
}
