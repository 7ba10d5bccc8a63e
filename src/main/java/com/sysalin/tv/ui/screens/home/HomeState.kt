package com.sysalin.tv.ui.screens.home

import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.ContinueWatchingCardStyle
import com.sysalin.tv.domain.model.ContinueWatchingClickAction
import com.sysalin.tv.domain.model.FocusedPosterTrailerPlaybackTarget
import com.sysalin.tv.domain.model.HomeLayout
import com.sysalin.tv.domain.model.MDBListSettings
import com.sysalin.tv.domain.model.MetaPreview

/** Everything the home layouts draw. */
data class HomeUiState(
    val isLoading: Boolean = true,
    /** Which of the modern, grid and classic layouts Home draws. */
    val homeLayout: HomeLayout = HomeLayout.MODERN,
    val installedAddonsCount: Int = 0,
    /** Catalog rows in the configured order: addons in the user's order, catalogs in manifest order. */
    val catalogRows: List<CatalogRow> = emptyList(),
    /** The user's collection folders, shown as one row before the catalogs. */
    val collections: List<com.sysalin.tv.domain.model.CollectionFolder> = emptyList(),
    val homeRows: List<HomeRow> = emptyList(),
    val heroItems: List<MetaPreview> = emptyList(),
    val heroSectionEnabled: Boolean = true,
    val heroEnrichmentEnabled: Boolean = true,
    val heroDescriptionAutoScrollEnabled: Boolean = true,
    val continueWatchingEnabled: Boolean = true,
    val continueWatchingItems: List<ContinueWatchingItem> = emptyList(),
    /** Next Up episodes that have not aired yet. */
    val upcomingItems: List<ContinueWatchingItem> = emptyList(),
    val continueWatchingCardStyle: ContinueWatchingCardStyle = ContinueWatchingCardStyle.CARD,
    val continueWatchingClickAction: ContinueWatchingClickAction = ContinueWatchingClickAction.STREAM,
    val fullyWatchedSeriesIds: Set<String> = emptySet(),
    /** Watched marks of grid titles by homeItemStatusKey(id, type). */
    val movieWatchedStatus: Map<String, Boolean> = emptyMap(),
    val blurUnwatchedEpisodes: Boolean = false,
    val useEpisodeThumbnailsInCw: Boolean = true,
    val homeImdbRatingsVisibility: HomeImdbRatingsVisibility = HomeImdbRatingsVisibility.SHOW,
    val mdbListShowOnHero: Boolean = false,
    val mdbListRatingOrder: List<String> = MDBListSettings.DEFAULT_RATING_ORDER,
    val catalogTypeSuffixEnabled: Boolean = true,
    val posterLabelsEnabled: Boolean = true,
    val classicFocusGradientEnabled: Boolean = true,
    val modernLandscapePostersEnabled: Boolean = false,
    val alwaysShowLandscapeClearlogo: Boolean = false,
    val modernHeroFullScreenBackdropEnabled: Boolean = false,
    val focusedPosterBackdropExpandEnabled: Boolean = false,
    val focusedPosterBackdropExpandDelaySeconds: Int = 2,
    val focusedPosterBackdropTrailerEnabled: Boolean = false,
    val focusedPosterBackdropTrailerMuted: Boolean = true,
    val focusedPosterBackdropTrailerPlaybackTarget: FocusedPosterTrailerPlaybackTarget =
        FocusedPosterTrailerPlaybackTarget.HERO_MEDIA,
    val posterCardWidthDp: Int = 126,
    val posterCardHeightDp: Int = 189,
    val posterCardCornerRadiusDp: Int = 12,
    val error: String? = null,
)
