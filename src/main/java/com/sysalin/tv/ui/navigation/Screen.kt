/*
 * Defines every destination as a sealed set of objects, each holding its route pattern. Those with
 * arguments also have a createRoute that builds a concrete route using the two private helpers at
 * the bottom: encode for path values, and query for the optional tail. A built string only matches
 * its pattern when it uses the same argument names, so a change to one side needs the same change
 * on the other. The Kino Hub version pattern is derived from the stream pattern, so the two always
 * carry the same arguments.
 */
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

    data object KinoHub : Screen("kinohub")

    data object KinoHubLive : Screen("kinohub_live")

    /** The version screen of a title played from Kino Hub; it takes the stream route's arguments. */
    data object KinoHubVersions : Screen("kinohub_versions/" + Stream.route.removePrefix("stream/")) {
        /**
         * Replaces only a leading "stream/". For example, "stream/movie/tt1?title=X" becomes
         * "kinohub_versions/movie/tt1?title=X", keeping every argument the stream screen would
         * get. A string without that prefix is appended unchanged.
         */
        fun createRoute(streamRoute: String): String = "kinohub_versions/" + streamRoute.removePrefix("stream/")
    }

    data object AddonManager : Screen("addon_manager")

    data object CatalogOrder : Screen("catalog_order")

    data object Plugins : Screen("plugins")

    data object Search : Screen("search")

    data object Library : Screen("library")

    data object Settings : Screen("settings")

    data object Account : Screen("account")

    data object ProfileSelection : Screen("profile_selection")

    /**
     * The only required value is the video id; every other argument is optional and is passed by
     * name through createRoute's pairs.
     */
    data object Player : Screen(
        "player/{videoId}?streamUrl={streamUrl}&headers={headers}&title={title}&contentId={contentId}" +
            "&contentType={contentType}&contentName={contentName}&season={season}&episode={episode}" +
            "&episodeTitle={episodeTitle}&poster={poster}&backdrop={backdrop}&logo={logo}" +
            "&streamName={streamName}&addonName={addonName}&infoHash={infoHash}&fileIdx={fileIdx}" +
            "&filename={filename}&bingeGroup={bingeGroup}&startPositionMs={startPositionMs}&profileId={profileId}" +
            "&audioUrl={audioUrl}"
    ) {
        /** [args] are the optional query arguments above by name; null values are left out. */
        fun createRoute(videoId: String, vararg args: Pair<String, Any?>): String =
            "player/${encode(videoId)}" + query(*args)
    }

    data object CastDetail : Screen("cast/{personId}?name={name}") {
        /**
         * personId is an Int, so it is written without encoding. The name is non-null, so it is
         * always written to the query.
         */
        fun createRoute(personId: Int, name: String): String = "cast/$personId" + query("name" to name)
    }

    data object TmdbEntityBrowse : Screen("tmdb/{entityKind}/{entityId}?entityName={entityName}&mediaType={mediaType}") {
        fun createRoute(kind: String, id: Int, name: String, mediaType: String): String =
            "tmdb/${encode(kind)}/$id" + query("entityName" to name, "mediaType" to mediaType)
    }

    data object Collections : Screen("collections")

    data object CollectionEditor : Screen("collection_editor?folderId={folderId}") {
        /**
         * A null folder id gives the bare "collection_editor", which leaves folderId at its
         * default.
         */
        fun createRoute(folderId: String?): String = "collection_editor" + query("folderId" to folderId)
    }

    data object FolderDetail : Screen("folder/{folderId}") {
        fun createRoute(folderId: String): String = "folder/${encode(folderId)}"
    }

    data object CatalogSeeAll : Screen("catalog_see_all/{type}/{addonId}/{catalogId}?fromSearch={fromSearch}") {
        /**
         * A null fromSearch leaves the argument out; true writes "?fromSearch=true", which the nav
         * host reads back as that string.
         */
        fun createRoute(catalogId: String, addonId: String, type: String, fromSearch: Boolean? = null): String =
            "catalog_see_all/${encode(type)}/${encode(addonId)}/${encode(catalogId)}" + query("fromSearch" to fromSearch)
    }

    data object ServerCatalog : Screen("server_catalog/{connectionId}/{libraryId}?title={title}") {
        /**
         * title is in the pattern but never written here, so routes built by this function always
         * leave it at its default.
         */
        fun createRoute(connectionId: String, libraryId: String): String =
            "server_catalog/${encode(connectionId)}/${encode(libraryId)}"
    }

    data object Detail : Screen("detail/{type}/{id}?addonBaseUrl={addonBaseUrl}") {
        fun createRoute(id: String, type: String, addonBaseUrl: String? = null): String =
            "detail/${encode(type)}/${encode(id)}" + query("addonBaseUrl" to addonBaseUrl)
    }

    data object Stream : Screen(
        "stream/{contentType}/{videoId}?title={title}&poster={poster}&backdrop={backdrop}" +
            "&logo={logo}&season={season}&episode={episode}&episodeTitle={episodeTitle}" +
            "&year={year}&contentId={contentId}&contentName={contentName}" +
            "&isSeriesContent={isSeriesContent}&profileId={profileId}&fromDeepLink={fromDeepLink}" +
            "&startFromBeginning={startFromBeginning}&manualSelection={manualSelection}"
    ) {
        /**
         * Nullable values reach the query only when set. fromDeepLink is not nullable, so it is
         * always written, as "false" by default. Int and Boolean values are written through
         * toString.
         */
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
            startFromBeginning: Boolean? = null,
            manualSelection: Boolean? = null,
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
            "startFromBeginning" to startFromBeginning,
            "manualSelection" to manualSelection,
        )
    }

    /** The watch-party screen; a code from an invite link fills the join field. */
    data object WatchParty : Screen("watch_party?code={code}") {
        /**
         * An empty code is not null, so it is still written as "?code=", and the argument then
         * arrives as an empty string rather than its default.
         */
        fun createRoute(code: String): String = "watch_party" + query("code" to code)
    }
}

/**
 * Uri.encode escapes every character except letters, digits and a few unreserved marks, so "/",
 * "?" and "&" inside a value cannot split the route.
 */
private fun encode(value: String): String = Uri.encode(value)

private fun query(vararg args: Pair<String, Any?>): String {
    // Only nulls are dropped; empty strings stay and are written as "name=".
    val present = args.filter { it.second != null }
    if (present.isEmpty()) return ""
    // Each value is turned into a string and then encoded. For example, ("season" to 2, "title" to
    // "A & B") gives "?season=2&title=A%20%26%20B".
    return present.joinToString(separator = "&", prefix = "?") { (name, value) ->
        "$name=${encode(value.toString())}"
    }
}
