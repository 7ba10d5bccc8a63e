/*
 * Keeps the layout screen's state in one MutableStateFlow that many independent data-store flows
 * feed. Each preference flow runs in its own coroutine, and every collector shown here changes
 * only its own field through update. The installed addons feed availableCatalogs. Writes leave
 * through write, onEvent and setCustomPosterUrlPattern, each launching a coroutine. Only onEvent
 * changes uiState itself before saving; every other change shows once its store flow emits.
 */
package com.sysalin.tv.ui.screens.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.poster.CustomPosterScreen
import com.sysalin.tv.core.sync.HomeCatalogSettingsSyncService
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.StreamBadgeSettingsDataStore
import com.sysalin.tv.data.local.TrailerSettingsDataStore
import com.sysalin.tv.data.local.TraktSettingsDataStore
import com.sysalin.tv.domain.model.ContinueWatchingCardStyle
import com.sysalin.tv.domain.model.ContinueWatchingClickAction
import com.sysalin.tv.domain.model.ContinueWatchingSortMode
import com.sysalin.tv.domain.model.DiscoverLocation
import com.sysalin.tv.domain.model.FocusedPosterTrailerPlaybackTarget
import com.sysalin.tv.domain.model.HomeLayout
import com.sysalin.tv.domain.model.SettingsUiStyle
import com.sysalin.tv.domain.repository.AddonRepository
import com.sysalin.tv.domain.repository.MetaRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch

/** A catalog an addon offers as a home row, keyed by catalogRowLegacyKey. */
data class CatalogInfo(
    val key: String,
    val catalogName: String,
    val addonName: String,
)

/** The sections of the layout screen, in screen order. */
enum class LayoutSection {
    HOME_LAYOUT,
    FOCUSED_POSTER,
}

/**
 * onEvent switches on these subclasses, so a new event needs its own branch there.
 */
sealed class LayoutSettingsEvent {
    /**
     * key matches CatalogInfo.key; toggling removes it if present and adds it if absent.
     */
    data class ToggleHeroCatalog(val key: String) : LayoutSettingsEvent()
}

/**
 * What the layout screen shows: the layout preferences, each under the name of the preference its
 * collector or updater reads.
 */
data class LayoutSettingsUiState(
    val heroCatalogKeys: List<String> = emptyList(),
    val availableCatalogs: List<CatalogInfo> = emptyList(),
    val homeLayout: HomeLayout = HomeLayout.MODERN,
    val discoverLocation: DiscoverLocation = DiscoverLocation.SIDEBAR,
    val settingsUiStyle: SettingsUiStyle = SettingsUiStyle.MODERN,
    val sidebarCollapsed: Boolean = false,
    val hideUnreleasedContent: Boolean = false,
    val nextUpFromFurthestEpisode: Boolean = false,
    val focusedPosterBackdropExpandEnabled: Boolean = false,
    val focusedPosterBackdropTrailerEnabled: Boolean = false,
    val focusedPosterBackdropExpandDelaySeconds: Int = 2,
    val focusedPosterBackdropTrailerMuted: Boolean = true,
    val focusedPosterBackdropTrailerPlaybackTarget: FocusedPosterTrailerPlaybackTarget = FocusedPosterTrailerPlaybackTarget.HERO_MEDIA,
    val modernSidebarEnabled: Boolean = true,
    val quickJumpAllowLongHold8Seconds: Boolean = false,
    val quickJumpPreferAniSkip9: Boolean = false,
    val customPosterUrlPattern: String = "",
    val clickAction: ContinueWatchingClickAction? = null,
    val customPosterScreens: Set<CustomPosterScreen> = emptySet(),
    val sortMode: ContinueWatchingSortMode? = null,
    val cardStyle: ContinueWatchingCardStyle? = null,
)

/**
 * The layout settings. The data-store flows are mirrored into [uiState] by the Layout*Collector
 * classes and the apply* updaters; events and [write] write back to [layoutPreferenceDataStore].
 */
@HiltViewModel
class LayoutSettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val layoutPreferenceDataStore: LayoutPreferenceDataStore,
    private val streamBadgeSettingsDataStore: StreamBadgeSettingsDataStore,
    private val traktSettingsDataStore: TraktSettingsDataStore,
    private val trailerSettingsDataStore: TrailerSettingsDataStore,
    private val addonRepository: AddonRepository,
    private val metaRepository: MetaRepository,
    private val homeCatalogSettingsSyncService: HomeCatalogSettingsSyncService,
) : ViewModel() {

    // It is internal so it can be written from outside this class within the module; the shown
    // writers all use update or updateAndGet, so one collector's change does not overwrite
    // another's field.
    internal val _uiState = MutableStateFlow(LayoutSettingsUiState())
    val uiState: StateFlow<LayoutSettingsUiState> = _uiState.asStateFlow()

    // Every flow runs in its own coroutine, so one that never emits does not hold up the others.
    // Until a flow's first value, its field keeps the LayoutSettingsUiState default, e.g.
    // homeLayout MODERN and delay 2.
    init {
        val store = layoutPreferenceDataStore
        // The installed addons are collected for as long as viewModelScope lives, and each
        // emission goes to applyAvailableCatalogs.
        viewModelScope.launch { addonRepository.getInstalledAddons().collect { applyAvailableCatalogs(it) } }
        // Each emitted selection list goes to applyListUpdate, including the list onEvent has just
        // saved.
        viewModelScope.launch { store.heroCatalogSelections.collect { applyListUpdate(it) } }
        viewModelScope.launch { store.customPosterUrlPattern.collect(LayoutSettingsTitleCollector(this@LayoutSettingsViewModel)) }
        viewModelScope.launch { store.customPosterScreens.collect(LayoutSettingsPosterScreenCollector(this@LayoutSettingsViewModel)) }
        viewModelScope.launch { store.continueWatchingClickAction.collect(LayoutSettingsClickActionCollector(this@LayoutSettingsViewModel)) }
        viewModelScope.launch { store.continueWatchingSortMode.collect(LayoutSettingsSortModeCollector(this@LayoutSettingsViewModel)) }
        viewModelScope.launch { store.continueWatchingCardStyle.collect(LayoutSettingsCardStyleCollector(this@LayoutSettingsViewModel)) }
        viewModelScope.launch { store.focusedPosterBackdropExpandEnabled.collect(LayoutSettingsFlagCollector(this@LayoutSettingsViewModel)) }
        viewModelScope.launch { store.focusedPosterBackdropTrailerEnabled.collect(LayoutSettingsOptionCollector(this@LayoutSettingsViewModel)) }
        viewModelScope.launch { store.modernSidebarEnabled.collect(LayoutSettingsToggleCollector(this@LayoutSettingsViewModel)) }
        viewModelScope.launch { store.sidebarCollapsed.collect { applyFirstToggle(it) } }
        viewModelScope.launch { store.hideUnreleasedContent.collect { applySecondToggle(it) } }
        viewModelScope.launch { store.nextUpFromFurthestEpisode.collect { applyThirdToggle(it) } }
        // The lambda collectors copy one value each; update applies the copy to the latest state,
        // so fields set by other collectors in between are kept.
        viewModelScope.launch { store.homeLayout.collect { layout -> _uiState.update { it.copy(homeLayout = layout) } } }
        viewModelScope.launch { store.focusedPosterBackdropExpandDelaySeconds.collect { s -> _uiState.update { it.copy(focusedPosterBackdropExpandDelaySeconds = s) } } }
        viewModelScope.launch { store.focusedPosterBackdropTrailerMuted.collect { m -> _uiState.update { it.copy(focusedPosterBackdropTrailerMuted = m) } } }
        viewModelScope.launch { store.focusedPosterBackdropTrailerPlaybackTarget.collect { t -> _uiState.update { it.copy(focusedPosterBackdropTrailerPlaybackTarget = t) } } }
        viewModelScope.launch { store.discoverLocation.collect { location -> _uiState.update { it.copy(discoverLocation = location) } } }
        viewModelScope.launch { store.settingsUiStyle.collect { style -> _uiState.update { it.copy(settingsUiStyle = style) } } }
    }

    /** Writes one layout preference; the store's flow brings the new value back into [uiState]. */
    fun write(block: suspend LayoutPreferenceDataStore.() -> Unit) {
        // block runs with the data store as receiver, e.g. write { setSidebarCollapsed(true) }.
        // The call returns at once, and the write is cancelled if viewModelScope is cleared first.
        viewModelScope.launch { layoutPreferenceDataStore.block() }
    }

    fun onEvent(event: LayoutSettingsEvent) {
        when (event) {
            is LayoutSettingsEvent.ToggleHeroCatalog -> {
                // updateAndGet applies the toggle to the latest state in one step. For example,
                // keys [a, b] with key b gives [a], and key c gives [a, b, c], with the new key
                // added at the end.
                val updated = _uiState.updateAndGet { state ->
                    val current = state.heroCatalogKeys
                    state.copy(heroCatalogKeys = if (event.key in current) current - event.key else current + event.key)
                }.heroCatalogKeys
                // The saved list is the one computed above, not read again, so uiState already
                // shows the change before the write finishes.
                viewModelScope.launch { layoutPreferenceDataStore.setHeroCatalogSelections(updated) }
            }
        }
    }

    fun setCustomPosterUrlPattern(pattern: String) {
        // Unlike hero catalogs, customPosterUrlPattern in uiState changes only when the store's
        // customPosterUrlPattern flow emits the saved value.
        viewModelScope.launch { saveCustomPosterUrlPattern(pattern) }
    }
}
