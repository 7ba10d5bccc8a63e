package com.sysalin.tv.ui.navigation

import android.net.Uri

/**
 * The navigation destinations. `route` is the pattern the NavHost registers (it is also what
 * `NavBackStackEntry.destination.route` reports); createRoute fills it in. Required values are path
 * segments, optional ones query arguments, all URL-encoded; a null optional value is left out, so
 * the argument's default applies.
 */
sealed class Screen(val route: String) {

    data object Home : Screen("home")

    data object Discover : Screen("discover")

    data object KinoHubLive : Screen("kinohub_live")

    data object AddonManager : Screen("addon_manager")

    data object CatalogOrder : Screen("catalog_order")

    data object Plugins : Screen("plugins")

    data object Search : Screen("search")

    data object Library : Screen("library")

    data object Settings : Screen("settings")

    data object Account : Screen("account")

    data object ProfileSelection : Screen("profile_selection")

    data object Player : Screen("player/{videoId}")

    data object Detail : Screen("detail/{type}/{id}?addonBaseUrl={addonBaseUrl}") {
        fun createRoute(id: String, type: String, addonBaseUrl: String? = null): String =
            "detail/${encode(type)}/${encode(id)}" + query("addonBaseUrl" to addonBaseUrl)
    }

    data object Stream : Screen(
        "stream/{contentType}/{videoId}?title={title}&poster={poster}&backdrop={backdrop}" +
            "&logo={logo}&season={season}&episode={episode}&episodeTitle={episodeTitle}" +
            "&year={year}&contentId={contentId}&contentName={contentName}" +
            "&isSeriesContent={isSeriesContent}&profileId={profileId}&fromDeepLink={fromDeepLink}"
    ) {
        fun createRoute(
            videoId: String,
            contentType: String,
            title: String,
            poster: String?,
            backdrop: String?,
            logo: String?,
            season: Int?,
            episode: Int?,
            episodeTitle: String? = null,
            year: Int? = null,
            contentId: String,
            contentName: String,
            isSeriesContent: Boolean,
            profileId: Int? = null,
            fromDeepLink: Boolean = false,
        ): String = "stream/${encode(contentType)}/${encode(videoId)}" + query(
            "title" to title,
            "poster" to poster,
            "backdrop" to backdrop,
            "logo" to logo,
            "season" to season,
            "episode" to episode,
            "episodeTitle" to episodeTitle,
            "year" to year,
            "contentId" to contentId,
            "contentName" to contentName,
            "isSeriesContent" to isSeriesContent,
            "profileId" to profileId,
            "fromDeepLink" to fromDeepLink,
        )
    }

    /** The watch-party screen; a code from an invite link fills the join field. */
    data object WatchParty : Screen("watch_party?code={code}") {
        fun createRoute(code: String): String = "watch_party" + query("code" to code)
    }
}

private fun encode(value: String): String = Uri.encode(value)

private fun query(vararg args: Pair<String, Any?>): String {
    val present = args.filter { it.second != null }
    if (present.isEmpty()) return ""
    return present.joinToString(separator = "&", prefix = "?") { (name, value) ->
        "$name=${encode(value.toString())}"
    }
}
