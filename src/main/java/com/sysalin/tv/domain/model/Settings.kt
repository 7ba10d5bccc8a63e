package com.sysalin.tv.domain.model

enum class AppTheme {
    GOLD,
    JADE,
    ROSE_GOLD,
    ARCTIC_BLUE,
    GRAPHITE,
    CRIMSON,
    OCEAN,
    VIOLET,
    EMERALD,
    AMBER,
    ROSE,
    WHITE,
    CUSTOM,
}

enum class AppFont {
    DEFAULT,
    SYSTEM,
}

/** How much of the app the user wants to see: the simple set-up or every option. */
enum class ExperienceMode {
    SIMPLE,
    ADVANCED,
}

enum class CardDepthStyle {
    FLAT,
    ELEVATED,
}

/** How Home lays out its rows: modern hero + rows, a poster grid, or plain classic rows. */
enum class HomeLayout {
    MODERN,
    GRID,
    CLASSIC,
}

enum class SettingsUiStyle {
    MODERN,
    CLASSIC,
}

/** Where Discover sits in the navigation, or OFF to hide it. */
enum class DiscoverLocation {
    SIDEBAR,
    HOME,
    OFF,
}

enum class ContinueWatchingCardStyle {
    POSTER,
    WIDE,
    CARD,
}

enum class ContinueWatchingClickAction {
    STREAM,
    DETAILS,
    DETAILS_FOR_UPCOMING,
}

enum class ContinueWatchingSortMode {
    LAST_WATCHED,
    TITLE,
}

/** Where the focused poster's trailer plays: in the expanded card or in the hero area. */
enum class FocusedPosterTrailerPlaybackTarget {
    EXPANDED_CARD,
    HERO_MEDIA,
}

enum class EpisodeOptionsOverlayStyle {
    COMPACT,
    FULL,
}

enum class DetailImdbRatingsVisibility {
    SHOW,
    HIDE,
}
