/*
 * Exposes the active profile's home, navigation and card layout choices as flows, all derived from
 * one shared preferences flow for the feature name layout, and writes each choice back through a
 * single private edit helper. Catalog-key lists and the poster-screen set are stored as JSON
 * string arrays and read through decodeKeys, which turns a missing or unreadable value into an
 * empty list. Enum choices are stored by entry name and read back through enumOf with a default.
 * The rest are plain boolean, int or string keys with the default given beside them. Two Once
 * getters block the calling thread for the current value.
 */
package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.poster.CustomPosterScreen
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.domain.model.CardDepthStyle
import com.sysalin.tv.domain.model.ContinueWatchingCardStyle
import com.sysalin.tv.domain.model.ContinueWatchingClickAction
import com.sysalin.tv.domain.model.ContinueWatchingSortMode
import com.sysalin.tv.domain.model.DetailImdbRatingsVisibility
import com.sysalin.tv.domain.model.DiscoverLocation
import com.sysalin.tv.domain.model.EpisodeOptionsOverlayStyle
import com.sysalin.tv.domain.model.FocusedPosterTrailerPlaybackTarget
import com.sysalin.tv.domain.model.HomeLayout
import com.sysalin.tv.domain.model.SettingsUiStyle
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/** Home, navigation and card layout choices of the active profile. */
@Singleton
class LayoutPreferenceDataStore @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /**
     * Every property below maps this one flow, so an edit to any layout key re-runs each map. The
     * map-based properties add distinctUntilChanged so that edits to other keys do not re-emit an
     * unchanged value.
     */
    private val data: Flow<Preferences> = factory.activeProfileData(profileManager, FEATURE)

    /** Catalog keys shown in the hero, in the chosen order. */
    val heroCatalogSelections: Flow<List<String>> =
        data.map { decodeKeys(it[HERO_CATALOG_SELECTIONS]) }.distinctUntilChanged()
    /**
     * Stored as a JSON array of catalog keys. Absent, empty or malformed text reads as an empty
     * list: a stored array of a and b gives [a, b], while plain text such as oops gives [].
     */
    val disabledHomeCatalogKeys: Flow<List<String>> =
        data.map { decodeKeys(it[DISABLED_HOME_CATALOG_KEYS]) }.distinctUntilChanged()
    /**
     * Defaults to true when the key has never been written, so a new profile reads true until
     * setFollowAddonsOrder(false) is called.
     */
    val followAddonsOrder: Flow<Boolean> = data.valueOf(FOLLOW_ADDONS_ORDER, true)
    /** Catalog keys in the order the user set; an addon's catalogs show in this order. */
    val homeCatalogOrder: Flow<List<String>> =
        data.map { decodeKeys(it[HOME_CATALOG_ORDER]) }.distinctUntilChanged()
    /**
     * Off by default; only the flag is kept here, and it is independent of the catalog lists
     * above.
     */
    val hideUnreleasedContent: Flow<Boolean> = data.valueOf(HIDE_UNRELEASED_CONTENT, false)
    /** Next Up continues from the furthest watched episode instead of the latest watched one. */
    val nextUpFromFurthestEpisode: Flow<Boolean> = data.valueOf(NEXT_UP_FROM_FURTHEST_EPISODE, false)
    /** Poster URL template with placeholders; empty uses the addon's poster. */
    val customPosterUrlPattern: Flow<String> = data.valueOf(CUSTOM_POSTER_URL_PATTERN, "")
    /** Screens whose catalog requests use [customPosterUrlPattern]. */
    val customPosterScreens: Flow<Set<CustomPosterScreen>> = data.map { prefs ->
        decodeKeys(prefs[CUSTOM_POSTER_SCREENS]).mapNotNull { name -> CustomPosterScreen.entries.find { it.name == name } }.toSet()
    }.distinctUntilChanged()
    /**
     * Read through enumOf with MODERN as the default. setHomeLayout stores the entry name, so
     * renaming a HomeLayout entry leaves older stored names unmatched.
     */
    val homeLayout: Flow<HomeLayout> = data.enumOf(HOME_LAYOUT, HomeLayout.MODERN)
    /** The modern sidebar (floating pill); false uses the drawer. */
    val modernSidebarEnabled: Flow<Boolean> = data.valueOf(MODERN_SIDEBAR_ENABLED, true)
    /** The modern sidebar's pill shrinks to icons when focus leaves it. */
    val sidebarCollapsed: Flow<Boolean> = data.valueOf(SIDEBAR_COLLAPSED, false)
    /**
     * Both backdrop switches default to off. The expand delay and trailer options below are
     * separate keys that keep their own values whatever these flags hold.
     */
    val focusedPosterBackdropExpandEnabled: Flow<Boolean> = data.valueOf(FOCUSED_POSTER_BACKDROP_EXPAND_ENABLED, false)
    val focusedPosterBackdropTrailerEnabled: Flow<Boolean> = data.valueOf(FOCUSED_POSTER_BACKDROP_TRAILER_ENABLED, false)
    /** Seconds a poster stays focused before it expands. */
    val focusedPosterBackdropExpandDelaySeconds: Flow<Int> = data.valueOf(FOCUSED_POSTER_BACKDROP_EXPAND_DELAY_SECONDS, 2)
    /**
     * Defaults to true when never set.
     */
    val focusedPosterBackdropTrailerMuted: Flow<Boolean> = data.valueOf(FOCUSED_POSTER_BACKDROP_TRAILER_MUTED, true)
    /**
     * Stored as the entry name by its setter; HERO_MEDIA is the default passed to enumOf.
     */
    val focusedPosterBackdropTrailerPlaybackTarget: Flow<FocusedPosterTrailerPlaybackTarget> =
        data.enumOf(FOCUSED_POSTER_BACKDROP_TRAILER_PLAYBACK_TARGET, FocusedPosterTrailerPlaybackTarget.HERO_MEDIA)
    /**
     * Each enum choice from here to detailImdbRatingsVisibility is stored as its entry name by the
     * matching setter and read with the default given beside it.
     */
    val discoverLocation: Flow<DiscoverLocation> = data.enumOf(DISCOVER_LOCATION, DiscoverLocation.SIDEBAR)
    val cardDepthStyle: Flow<CardDepthStyle> = data.enumOf(CARD_DEPTH_STYLE, CardDepthStyle.FLAT)
    val settingsUiStyle: Flow<SettingsUiStyle> = data.enumOf(SETTINGS_UI_STYLE, SettingsUiStyle.MODERN)
    /**
     * posterCardStyleEnabled below is derived from this flow, so the two always change together.
     */
    val continueWatchingCardStyle: Flow<ContinueWatchingCardStyle> =
        data.enumOf(CONTINUE_WATCHING_CARD_STYLE, ContinueWatchingCardStyle.POSTER)
    val continueWatchingClickAction: Flow<ContinueWatchingClickAction> =
        data.enumOf(CONTINUE_WATCHING_CLICK_ACTION, ContinueWatchingClickAction.STREAM)
    val continueWatchingSortMode: Flow<ContinueWatchingSortMode> =
        data.enumOf(CONTINUE_WATCHING_SORT_MODE, ContinueWatchingSortMode.LAST_WATCHED)
    val episodeOptionsOverlayStyle: Flow<EpisodeOptionsOverlayStyle> =
        data.enumOf(EPISODE_OPTIONS_OVERLAY_STYLE, EpisodeOptionsOverlayStyle.COMPACT)
    val detailImdbRatingsVisibility: Flow<DetailImdbRatingsVisibility> =
        data.enumOf(DETAIL_IMDB_RATINGS_VISIBILITY, DetailImdbRatingsVisibility.SHOW)
    /** Lists scroll a focused item to a fixed place with a spring (SysalinScrollDefaults.smoothScrollSpec). */
    val smoothBringIntoViewEnabled: Flow<Boolean> = data.valueOf(SMOOTH_BRING_INTO_VIEW_ENABLED, true)
    /** A held LEFT/RIGHT repeats every 48 ms instead of 80 (dpadRepeatThrottle). */
    val fastHorizontalNavigationEnabled: Flow<Boolean> = data.valueOf(FAST_HORIZONTAL_NAVIGATION_ENABLED, false)
    /**
     * Off by default; written only by setComposeHighlighterEnabled.
     */
    val composeHighlighterEnabled: Flow<Boolean> = data.valueOf(COMPOSE_HIGHLIGHTER_ENABLED, false)
    /** Width of a poster card, in dp. */
    val posterCardWidthDp: Flow<Int> = data.valueOf(POSTER_CARD_WIDTH_DP, 126)
    /** Continue Watching shows poster cards. */
    val posterCardStyleEnabled: Flow<Boolean> =
        continueWatchingCardStyle.map { it == ContinueWatchingCardStyle.POSTER }.distinctUntilChanged()
    /** [posterCardWidthDp] now; blocks for the read. */
    val posterCardWidthDpOnce: Int get() = runBlocking { posterCardWidthDp.first() }
    /** [posterCardStyleEnabled] now; blocks for the read. */
    val posterCardStyleEnabledOnce: Boolean get() = runBlocking { posterCardStyleEnabled.first() }

    /**
     * Every setter goes through here, so all writes land in the layout data chosen by
     * editActiveProfile. That call is handed profileManager and FEATURE, which leaves the choice
     * of profile to it at write time.
     */
    private suspend fun edit(transform: suspend (MutablePreferences) -> Unit) {
        factory.editActiveProfile(profileManager, FEATURE, transform)
    }

    /**
     * The list is written as a JSON array in the given order, which decodeKeys reads back. An
     * empty list writes [] and reads back empty, the same as an unset key.
     */
    suspend fun setHeroCatalogSelections(keys: List<String>) = edit { it[HERO_CATALOG_SELECTIONS] = json.encodeToString(keys) }
    /**
     * Same JSON form as the hero list; duplicates are kept as given.
     */
    suspend fun setDisabledHomeCatalogKeys(keys: List<String>) = edit { it[DISABLED_HOME_CATALOG_KEYS] = json.encodeToString(keys) }
    suspend fun setFollowAddonsOrder(follow: Boolean) = edit { it[FOLLOW_ADDONS_ORDER] = follow }
    /**
     * Replaces the whole saved order with the list as passed.
     */
    suspend fun setHomeCatalogOrder(keys: List<String>) = edit { it[HOME_CATALOG_ORDER] = json.encodeToString(keys) }
    suspend fun setHideUnreleasedContent(hide: Boolean) = edit { it[HIDE_UNRELEASED_CONTENT] = hide }
    suspend fun setNextUpFromFurthestEpisode(enabled: Boolean) = edit { it[NEXT_UP_FROM_FURTHEST_EPISODE] = enabled }
    /** Stored as given. */
    suspend fun setCustomPosterUrlPattern(pattern: String) = edit { it[CUSTOM_POSTER_URL_PATTERN] = pattern }
    /**
     * Stores the entry names as a JSON array. On read, names with no matching CustomPosterScreen
     * entry are dropped and duplicates fold into the set.
     */
    suspend fun setCustomPosterScreens(screens: Set<CustomPosterScreen>) = edit { it[CUSTOM_POSTER_SCREENS] = json.encodeToString(screens.map { screen -> screen.name }) }
    suspend fun setHomeLayout(layout: HomeLayout) = edit { it[HOME_LAYOUT] = layout.name }
    suspend fun setModernSidebarEnabled(enabled: Boolean) = edit { it[MODERN_SIDEBAR_ENABLED] = enabled }
    suspend fun setSidebarCollapsed(collapsed: Boolean) = edit { it[SIDEBAR_COLLAPSED] = collapsed }
    suspend fun setFocusedPosterBackdropExpandEnabled(enabled: Boolean) = edit { it[FOCUSED_POSTER_BACKDROP_EXPAND_ENABLED] = enabled }
    suspend fun setFocusedPosterBackdropTrailerEnabled(enabled: Boolean) = edit { it[FOCUSED_POSTER_BACKDROP_TRAILER_ENABLED] = enabled }
    /**
     * No range check is made here, so zero or a negative number is stored as given.
     */
    suspend fun setFocusedPosterBackdropExpandDelaySeconds(seconds: Int) = edit { it[FOCUSED_POSTER_BACKDROP_EXPAND_DELAY_SECONDS] = seconds }
    suspend fun setFocusedPosterBackdropTrailerMuted(muted: Boolean) = edit { it[FOCUSED_POSTER_BACKDROP_TRAILER_MUTED] = muted }
    suspend fun setFocusedPosterBackdropTrailerPlaybackTarget(target: FocusedPosterTrailerPlaybackTarget) =
        edit { it[FOCUSED_POSTER_BACKDROP_TRAILER_PLAYBACK_TARGET] = target.name }
    suspend fun setDiscoverLocation(location: DiscoverLocation) = edit { it[DISCOVER_LOCATION] = location.name }
    suspend fun setCardDepthStyle(style: CardDepthStyle) = edit { it[CARD_DEPTH_STYLE] = style.name }
    suspend fun setSettingsUiStyle(style: SettingsUiStyle) = edit { it[SETTINGS_UI_STYLE] = style.name }
    suspend fun setContinueWatchingCardStyle(style: ContinueWatchingCardStyle) = edit { it[CONTINUE_WATCHING_CARD_STYLE] = style.name }
    suspend fun setContinueWatchingClickAction(action: ContinueWatchingClickAction) = edit { it[CONTINUE_WATCHING_CLICK_ACTION] = action.name }
    suspend fun setContinueWatchingSortMode(mode: ContinueWatchingSortMode) = edit { it[CONTINUE_WATCHING_SORT_MODE] = mode.name }
    suspend fun setEpisodeOptionsOverlayStyle(style: EpisodeOptionsOverlayStyle) = edit { it[EPISODE_OPTIONS_OVERLAY_STYLE] = style.name }
    suspend fun setDetailImdbRatingsVisibility(visibility: DetailImdbRatingsVisibility) = edit { it[DETAIL_IMDB_RATINGS_VISIBILITY] = visibility.name }
    suspend fun setSmoothBringIntoViewEnabled(enabled: Boolean) = edit { it[SMOOTH_BRING_INTO_VIEW_ENABLED] = enabled }
    suspend fun setFastHorizontalNavigationEnabled(enabled: Boolean) = edit { it[FAST_HORIZONTAL_NAVIGATION_ENABLED] = enabled }
    suspend fun setComposeHighlighterEnabled(enabled: Boolean) = edit { it[COMPOSE_HIGHLIGHTER_ENABLED] = enabled }

    /**
     * The key name strings are what is persisted. Changing one means values stored under the old
     * name are no longer read.
     */
    private companion object {
        const val FEATURE = "layout"
        val HERO_CATALOG_SELECTIONS = stringPreferencesKey("hero_catalog_selections")
        val DISABLED_HOME_CATALOG_KEYS = stringPreferencesKey("disabled_home_catalog_keys")
        val FOLLOW_ADDONS_ORDER = booleanPreferencesKey("follow_addons_order")
        val HOME_CATALOG_ORDER = stringPreferencesKey("home_catalog_order")
        val HIDE_UNRELEASED_CONTENT = booleanPreferencesKey("hide_unreleased_content")
        val NEXT_UP_FROM_FURTHEST_EPISODE = booleanPreferencesKey("next_up_from_furthest_episode")
        val CUSTOM_POSTER_URL_PATTERN = stringPreferencesKey("custom_poster_url_pattern")
        val DISCOVER_LOCATION = stringPreferencesKey("discover_location")
        val CUSTOM_POSTER_SCREENS = stringPreferencesKey("custom_poster_screens")
        val HOME_LAYOUT = stringPreferencesKey("home_layout")
        val MODERN_SIDEBAR_ENABLED = booleanPreferencesKey("modern_sidebar_enabled")
        val SIDEBAR_COLLAPSED = booleanPreferencesKey("sidebar_collapsed")
        val FOCUSED_POSTER_BACKDROP_EXPAND_ENABLED = booleanPreferencesKey("focused_poster_backdrop_expand_enabled")
        val FOCUSED_POSTER_BACKDROP_TRAILER_ENABLED = booleanPreferencesKey("focused_poster_backdrop_trailer_enabled")
        val FOCUSED_POSTER_BACKDROP_EXPAND_DELAY_SECONDS = intPreferencesKey("focused_poster_backdrop_expand_delay_seconds")
        val FOCUSED_POSTER_BACKDROP_TRAILER_MUTED = booleanPreferencesKey("focused_poster_backdrop_trailer_muted")
        val FOCUSED_POSTER_BACKDROP_TRAILER_PLAYBACK_TARGET = stringPreferencesKey("focused_poster_backdrop_trailer_playback_target")
        val CARD_DEPTH_STYLE = stringPreferencesKey("card_depth_style")
        val SETTINGS_UI_STYLE = stringPreferencesKey("settings_ui_style")
        val CONTINUE_WATCHING_CARD_STYLE = stringPreferencesKey("continue_watching_card_style")
        val CONTINUE_WATCHING_CLICK_ACTION = stringPreferencesKey("continue_watching_click_action")
        val CONTINUE_WATCHING_SORT_MODE = stringPreferencesKey("continue_watching_sort_mode")
        val EPISODE_OPTIONS_OVERLAY_STYLE = stringPreferencesKey("episode_options_overlay_style")
        val DETAIL_IMDB_RATINGS_VISIBILITY = stringPreferencesKey("detail_imdb_ratings_visibility")
        val SMOOTH_BRING_INTO_VIEW_ENABLED = booleanPreferencesKey("smooth_bring_into_view_enabled")
        val FAST_HORIZONTAL_NAVIGATION_ENABLED = booleanPreferencesKey("fast_horizontal_navigation_enabled")
        val COMPOSE_HIGHLIGHTER_ENABLED = booleanPreferencesKey("compose_highlighter_enabled")
        val POSTER_CARD_WIDTH_DP = intPreferencesKey("poster_card_width_dp")

        /**
         * The default Json configuration, which throws on malformed input rather than accepting
         * it.
         */
        val json = Json

        /**
         * Turns a stored JSON string array back into a list. A null or empty string gives an empty
         * list without parsing, and text that fails to decode also gives an empty list instead of
         * failing the flow that maps it.
         */
        fun decodeKeys(raw: String?): List<String> {
            if (raw.isNullOrEmpty()) return emptyList()
            return try {
                // For example, an array holding top and new decodes to [top, new], while a JSON
                // object fails to decode as a list.
                json.decodeFromString<List<String>>(raw)
            } catch (e: SerializationException) {
                // Malformed or mistyped JSON ends up here. The stored value stays in place until a
                // setter overwrites it.
                emptyList()
            } catch (e: IllegalArgumentException) {
                // Also catches other argument errors the decoder raises for input it cannot read.
                emptyList()
            }
        }
    }
}
