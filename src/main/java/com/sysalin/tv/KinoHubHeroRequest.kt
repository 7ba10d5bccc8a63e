package com.sysalin.tv

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.sysalin.tv.kinohub.KinoHubLaunch
import com.sysalin.tv.ui.navigation.Screen

/**
 * Requests the Kino Hub hero when the current route changes, unless one of
 * the guards below applies.
 */
class KinoHubHeroRequest(
    private val actualRoute: String?,
    private val activity: MainActivity,
    private val khColdChecked: MutableState<Boolean>,
    private val khReturned: MutableIntState,
    private val khStoppedAt: MutableState<Long>,
    private val navController: NavHostController,
) {
    /**
     * Read once per call; any early return below still leaves the cold-check flag set for later
     * calls.
     */
    suspend fun execute() {
        val route = actualRoute ?: return
        // Read before setting the flag, so only the first call sees false and skips the
        // returned-from-Kino-Hub check.
        val isColdTrigger = khColdChecked.value
        khColdChecked.value = true
        // After the first check, only go on when returning from Kino Hub.
        if (isColdTrigger && khReturned.intValue == 0) return
        // Suppress during deep-link flows so the user's target stays focused.
        val now = System.currentTimeMillis()
        if (now - activity.khDeepLinkAt < 15_000L) return
        val stoppedAgo = System.currentTimeMillis() - khStoppedAt.value
        // 5 * 60 * 1000 = 300 000 ms; this guard never applies on the first call.
        if (route.startsWith("player/") && isColdTrigger && stoppedAgo < 5 * 60 * 1000L) {
            // Stopped less than five minutes ago while in a player: leave the player alone.
            return
        }
        // Off Home, pop back to Home first and only request the hero if that worked.
        if (route != Screen.Home.route) {
            // inclusive = false keeps Home on the stack; an exception counts as not popped, so no
            // hero is requested.
            val popped = runCatching { navController.popBackStack(Screen.Home.route, false) }.getOrDefault(false)
            if (popped) KinoHubLaunch.requestHero()
        } else {
            KinoHubLaunch.requestHero()
        }
    }
}
