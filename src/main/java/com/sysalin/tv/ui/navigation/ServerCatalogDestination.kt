/*
 * Builds the navigation destination that shows a full server catalog grid. It resolves two view
 * models, a HomeViewModel shared with the Home entry when one exists and a ServerCatalogViewModel
 * scoped to this entry. It then hands both to CatalogSeeAllScreen together with callbacks that
 * open a detail route or pop the back stack.
 */
package com.sysalin.tv.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sysalin.tv.ui.screens.CatalogSeeAllScreen
import com.sysalin.tv.ui.screens.ServerCatalogViewModel
import com.sysalin.tv.ui.screens.home.HomeViewModel

@Composable
fun ServerCatalogDestination(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // Share the Home screen's view model when Home is on the back stack.
    val parentHomeEntry = remember {
        // getBackStackEntry throws when the route is not on the back stack, so runCatching turns
        // that case into null; remember does the lookup once for this composition.
        runCatching { navController.getBackStackEntry(Screen.Home.route) }.getOrNull()
    }
    // Without a Home entry, the view model is scoped to this destination's own entry instead.
    val homeViewModel: HomeViewModel = hiltViewModel(parentHomeEntry ?: backStackEntry)
    val serverCatalogViewModel: ServerCatalogViewModel = hiltViewModel(backStackEntry)

    // Keying remember on navController keeps the same callback instance across recompositions
    // unless the controller changes.
    val onNavigateToDetail: (String, String, String) -> Unit = remember(navController) {
        { itemId, itemType, addonBaseUrl ->
            navController.navigate(
                Screen.Detail.createRoute(
                id = itemId,
                type = itemType,
                addonBaseUrl = addonBaseUrl
            )
            )
        }
    }
    val onBack: () -> Unit = remember(navController) {
        { navController.popBackStack() }
    }

    CatalogSeeAllScreen(
        catalogId = "",
        addonId = "",
        type = "",
        serverCatalogViewModel = serverCatalogViewModel,
        homeViewModel = homeViewModel,
        onNavigateToDetail = onNavigateToDetail,
        onBackPress = onBack
    )
}
