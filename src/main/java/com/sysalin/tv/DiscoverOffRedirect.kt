package com.sysalin.tv

import androidx.navigation.NavHostController
import com.sysalin.tv.domain.model.DiscoverLocation
import com.sysalin.tv.ui.navigation.Screen

/**
 * Redirects to Home when the current route is Discover while Discover is off.
 */
class DiscoverOffRedirect(
    private val discoverLocation: DiscoverLocation?,
    private val currentRoute: String?,
    private val navController: NavHostController,
) {
    suspend fun execute() {
        // No location known yet: leave the route alone.
        if (discoverLocation == null) return
        // Matches the bare Discover route or a sub-route after "/", not other routes that merely
        // share the prefix.
        val isOnDiscover = currentRoute == Screen.Discover.route ||
            (currentRoute != null && currentRoute.startsWith(Screen.Discover.route + "/"))
        if (discoverLocation == DiscoverLocation.OFF && isOnDiscover) {
            navController.navigate(Screen.Home.route) {
                // Pops to the graph start without saving state, so Discover's back stack is not
                // restored; launchSingleTop avoids stacking a second Home.
                popUpTo(navController.graph.startDestinationId) {
                    saveState = false
                }
                launchSingleTop = true
            }
        }
    }
}
