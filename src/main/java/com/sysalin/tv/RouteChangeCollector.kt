/*
 * Watches back-stack entries, requests a navigation sync on leaving the player or returning to
 * home, and keeps the last route in a shared ref.
 */
package com.sysalin.tv

import androidx.navigation.NavBackStackEntry
import com.sysalin.tv.ui.navigation.Screen
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class RouteChangeCollector(
    private val previousRoute: Ref.ObjectRef<String?>,
    private val activity: MainActivity,
) : FlowCollector<NavBackStackEntry> {

    override suspend fun emit(entry: NavBackStackEntry) {
        val route = entry.destination.route
        // Repeated emissions of the same route do nothing and leave the stored route unchanged.
        if (route == previousRoute.element) return
        // Sync after leaving the player or when coming back to home
        val leavingPlayer = previousRoute.element == Screen.Player.route
        // The null check means the first home entry, with no earlier route, triggers no sync.
        val returningToHome =
            previousRoute.element != null && route == Screen.Home.route
        if (leavingPlayer || returningToHome) activity.startupSyncService.requestNavigationSync()
        previousRoute.element = route
    }
}
