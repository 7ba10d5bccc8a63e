/*
 * Immutable screen snapshot: saved ambient settings plus available catalogs, defaulting to fresh
 * settings and no catalogs.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.domain.model.AmbientModeSettings
import com.sysalin.tv.ui.screens.ambient.AmbientCatalog

data class AmbientModeSettingsUiState(
    val settings: AmbientModeSettings = AmbientModeSettings(),
    val catalogs: List<AmbientCatalog> = emptyList()
)
