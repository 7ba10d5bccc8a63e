/*
 * Checks that each Screen route builder produces a string the navigation graph parses back into
 * the same argument values. setUp builds a NavHostController with a ComposeNavigator and a graph
 * that declares the optional arguments, their types and their defaults. open navigates to a built
 * route, asserts which pattern matched, and returns the argument Bundle. The test then reads every
 * value back. Path values such as id, type and videoId are not declared here, yet the test reads
 * them with getString.
 */
package com.sysalin.tv.ui.navigation

import android.os.Bundle
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreenTest {

    /**
     * Rebuilt by setUp before each test, so every test starts on a fresh back stack rooted at
     * Home.
     */
    private lateinit var nav: NavHostController

    /**
     * Nullable string with a null default, so a route that leaves this query value out reads back
     * as null (see addonBaseUrl and poster below).
     */
    private fun optionalString(name: String) = navArgument(name) {
        type = NavType.StringType
        nullable = true
        defaultValue = null
    }

    /**
     * IntType is not made nullable here, so -1 is the value read when the route omits it:
     * createRoute with episode = null reads back -1.
     */
    private fun optionalInt(name: String) = navArgument(name) {
        type = NavType.IntType
        defaultValue = -1
    }

    @Before
    fun setUp() {
        nav = NavHostController(ApplicationProvider.getApplicationContext())
        // The composable destinations below need this navigator registered before the graph is
        // built; without it graph creation fails to find a navigator.
        nav.navigatorProvider.addNavigator(ComposeNavigator())
        // Home as start destination gives the back stack a root that open then pushes onto.
        nav.graph = nav.createGraph(startDestination = Screen.Home.route) {
            composable(Screen.Home.route) {}
            // Only addonBaseUrl is declared; id and type come from the route's path.
            composable(Screen.Detail.route, arguments = listOf(optionalString("addonBaseUrl"))) {}
            // Seven optional strings, four ints defaulting to -1 and two booleans defaulting to
            // false, so any of these that createRoute omits still has a value.
            composable(
                Screen.Stream.route,
                arguments = listOf("title", "poster", "backdrop", "logo", "episodeTitle", "contentId", "contentName")
                    .map(::optionalString) +
                    listOf("season", "episode", "year", "profileId").map(::optionalInt) +
                    listOf("isSeriesContent", "fromDeepLink").map {
                        navArgument(it) { type = NavType.BoolType; defaultValue = false }
                    },
            ) {}
            composable(Screen.WatchParty.route, arguments = listOf(optionalString("code"))) {}
        }
    }

    /**
     * navigate throws if no destination matches the route, so reaching the asserts means a match
     * was found.
     */
    private fun open(route: String, pattern: String): Bundle {
        nav.navigate(route)
        val entry = nav.currentBackStackEntry!!
        // The destination reports the pattern, which RouteChangeCollector and popUpTo compare with.
        assertEquals(pattern, entry.destination.route)
        return entry.arguments!!
    }

    @Test
    fun createRouteValuesComeBackThroughTheRoutePattern() {
        // Ids and URLs with separators survive as one path segment / one query value each.
        var args = open(Screen.Detail.createRoute(id = "tt0944947:1:2", type = "series"), Screen.Detail.route)
        // Colons in the id do not split it; the whole value comes back as one argument.
        assertEquals("tt0944947:1:2", args.getString("id"))
        assertEquals("series", args.getString("type"))
        assertNull(args.getString("addonBaseUrl"))

        // Space, ?, &, = and # would end or split a query value unless createRoute encodes them;
        // exact equality shows they decode back unchanged.
        val baseUrl = "https://addon.example/a b/?x=1&y=2#z"
        args = open(Screen.Detail.createRoute(id = "server/42", type = "movie", addonBaseUrl = baseUrl), Screen.Detail.route)
        // A slash in the id would otherwise add a path segment and miss the Detail pattern.
        assertEquals("server/42", args.getString("id"))
        assertEquals(baseUrl, args.getString("addonBaseUrl"))

        // Mixes nulls, a title with &, ? and %, and a URL with its own query, to cover encoding
        // and omission in one route.
        args = open(
            Screen.Stream.createRoute(
                videoId = "tt0944947:1:2",
                contentType = "series",
                title = "Tom & Jerry? 100%",
                poster = null,
                backdrop = "https://img.example/b.jpg?w=1280&h=720",
                logo = null,
                season = 1,
                episode = null,
                contentId = "tt0944947",
                contentName = "Tom & Jerry? 100%",
                isSeriesContent = true,
                fromDeepLink = true,
            ),
            Screen.Stream.route,
        )
        assertEquals("tt0944947:1:2", args.getString("videoId"))
        assertEquals("Tom & Jerry? 100%", args.getString("title"))
        assertNull(args.getString("poster"))
        assertEquals("https://img.example/b.jpg?w=1280&h=720", args.getString("backdrop"))
        assertEquals(1, args.getInt("season"))
        // Nulls are left out, so the argument defaults apply.
        assertEquals(-1, args.getInt("episode"))
        // profileId is never passed to createRoute, so only the declared default can supply it.
        assertEquals(-1, args.getInt("profileId"))
        assertEquals(true, args.getBoolean("isSeriesContent"))
        assertEquals(true, args.getBoolean("fromDeepLink"))

        // The code travels as the declared optional "code" argument.
        args = open(Screen.WatchParty.createRoute("AB2C3D"), Screen.WatchParty.route)
        assertEquals("AB2C3D", args.getString("code"))
    }
}
