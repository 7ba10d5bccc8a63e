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
import com.sysalin.tv.domain.repository.AddonRepository
import com.sysalin.tv.domain.repository.MetaRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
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

sealed class LayoutSettingsEvent {
    data class ToggleHeroCatalog(val key: String) : LayoutSettingsEvent()
}

/**
 * What the layout screen shows. The field names are the ones the first commit's collectors and
 * updaters write.
 */
data class LayoutSettingsUiState(
    val heroCatalogKeys: List<String> = emptyList(),
    val availableCatalogs: List<CatalogInfo> = emptyList(),
    val firstToggle: Boolean = false,
    val secondToggle: Boolean = false,
    val thirdToggle: Boolean = false,
    val flag: Boolean = false,
    val option: Boolean = false,
    val toggle: Boolean = false,
    val quickJumpAllowLongHold8Seconds: Boolean = false,
    val quickJumpPreferAniSkip9: Boolean = false,
    val items: List<String> = emptyList(),
    val title: String = "",
    val clickAction: ContinueWatchingClickAction? = null,
    val posterScreen: Set<CustomPosterScreen> = emptySet(),
    val sortMode: ContinueWatchingSortMode? = null,
    val cardStyle: ContinueWatchingCardStyle? = null,
)

/**
 * The layout settings. The data-store flows are mirrored into [uiState] by the Layout*Collector
 * classes; events write back to [layoutPreferenceDataStore].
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

    internal val _uiState = MutableStateFlow(LayoutSettingsUiState())
    val uiState: StateFlow<LayoutSettingsUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch { addonRepository.getInstalledAddons().collect { applyAvailableCatalogs(it) } }
        viewModelScope.launch {
            layoutPreferenceDataStore.heroCatalogSelections.collect { keys -> _uiState.update { it.copy(heroCatalogKeys = keys) } }
        }
        viewModelScope.launch { layoutPreferenceDataStore.customPosterUrlPattern.collect(LayoutSettingsTitleCollector(this@LayoutSettingsViewModel)) }
        viewModelScope.launch { layoutPreferenceDataStore.continueWatchingClickAction.collect(LayoutSettingsClickActionCollector(this@LayoutSettingsViewModel)) }
        viewModelScope.launch { layoutPreferenceDataStore.continueWatchingSortMode.collect(LayoutSettingsSortModeCollector(this@LayoutSettingsViewModel)) }
        viewModelScope.launch { layoutPreferenceDataStore.continueWatchingCardStyle.collect(LayoutSettingsCardStyleCollector(this@LayoutSettingsViewModel)) }
    }

    fun onEvent(event: LayoutSettingsEvent) {
        when (event) {
            is LayoutSettingsEvent.ToggleHeroCatalog -> viewModelScope.launch {
                val current = _uiState.value.heroCatalogKeys
                val updated = if (event.key in current) current - event.key else current + event.key
                layoutPreferenceDataStore.setHeroCatalogSelections(updated)
            }
        }
    }

    fun setCustomPosterUrlPattern(pattern: String) {
        viewModelScope.launch { saveCustomPosterUrlPattern(pattern) }
    }
}
