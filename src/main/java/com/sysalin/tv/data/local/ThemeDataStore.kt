package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.domain.model.AppFont
import com.sysalin.tv.domain.model.AppTheme
import com.sysalin.tv.domain.model.CustomThemeColors
import com.sysalin.tv.domain.model.ThemeSelection
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * The theme and font the active profile picked. The store keeps the choice as made; whether the
 * account may use it is decided by resolveAppTheme when it is applied.
 */
@Singleton
class ThemeDataStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    private val data = factory.activeProfileData(profileManager, FEATURE)

    /** A null theme is the default one; custom colors that do not parse give the default colors. */
    val themeSelection: Flow<ThemeSelection> = data
        .map { prefs ->
            ThemeSelection(
                theme = prefs[THEME]?.let { raw -> AppTheme.entries.firstOrNull { it.name == raw } },
                customColors = prefs[CUSTOM_COLORS]?.let(::parseColors) ?: CustomThemeColors.default,
            )
        }
        .distinctUntilChanged()

    val appFont: Flow<AppFont> = data.enumOf(APP_FONT, AppFont.DEFAULT)

    suspend fun setTheme(theme: AppTheme?) {
        factory.editActiveProfile(profileManager, FEATURE) { if (theme == null) it.remove(THEME) else it[THEME] = theme.name }
    }

    suspend fun setCustomThemeColors(colors: CustomThemeColors) {
        factory.editActiveProfile(profileManager, FEATURE) { it[CUSTOM_COLORS] = colors.colors.joinToString(",") }
    }

    suspend fun setAppFont(font: AppFont) {
        factory.editActiveProfile(profileManager, FEATURE) { it[APP_FONT] = font.name }
    }

    private companion object {
        const val FEATURE = "theme"
        val THEME = stringPreferencesKey("theme")
        val CUSTOM_COLORS = stringPreferencesKey("custom_colors")
        val APP_FONT = stringPreferencesKey("app_font")

        /** Comma-separated RGB ints, as [setCustomThemeColors] writes them. */
        fun parseColors(raw: String): CustomThemeColors? {
            val colors = raw.split(',').map { it.trim().toIntOrNull() ?: return null }
            return colors.takeIf { it.size == CustomThemeColors.default.colors.size }?.let(::CustomThemeColors)
        }
    }
}
