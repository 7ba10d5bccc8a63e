/*
 * Gives a navigation session its own ViewModelStore, kept inside a holder ViewModel in the
 * composition's current ViewModelStoreOwner, so the store survives configuration changes along
 * with that ViewModel. The composable finds the holder and returns a remembered owner that
 * forwards to the holder's store. When it leaves the composition, it ends the session unless the
 * activity is changing configuration. Before that, if the host lifecycle is still alive, it moves
 * the nav controller onto a private lifecycle that is then destroyed. LocalNavViewModelStoreOwner
 * is a composition local with a null default for supplying such an owner.
 */
package com.sysalin.tv.ui.navigation

import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

val LocalNavViewModelStoreOwner: ProvidableCompositionLocal<ViewModelStoreOwner?> = staticCompositionLocalOf<ViewModelStoreOwner?> { null }

@Composable
fun rememberNavSessionViewModelStoreOwner(navController: NavHostController): ViewModelStoreOwner {
    val current = LocalViewModelStoreOwner.current
    val owner = checkNotNull(current) { "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner" }
    val extras = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty
    // No key is passed, so the holder is keyed by its class, and every call under the same owner
    // shares one holder and one session store.
    val holder = viewModel<NavSessionViewModelStoreHolder>(viewModelStoreOwner = owner,extras = extras)
    val activity = LocalActivity.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(holder, navController) {
        onDispose {
            // On a configuration change the holder ViewModel survives, so the store and controller
            // are left as they are for the recreated composition.
            if (activity?.isChangingConfigurations == true) { return@onDispose }
            // If the host is already destroyed, the controller is left attached; otherwise it is
            // detached so it stops following a host that lives on.
            if (lifecycle.currentState != Lifecycle.State.DESTROYED) { navController.detachFromHostLifecycle() }
            // Clears every ViewModel in the session store; the next read of viewModelStore creates
            // a fresh, empty one.
            holder.endSession()
        }
    }
    // The getter reads holder.viewModelStore on each access, so after endSession this same owner
    // lazily gets a new store instead of the cleared one.
    return remember(holder) {
        object : ViewModelStoreOwner {
            override val viewModelStore: ViewModelStore
                get() = holder.viewModelStore
        }
    }
}

/**
 * Hands the controller a throwaway lifecycle owner and then destroys it, so the controller
 * no longer follows the host lifecycle.
 */
private fun NavHostController.detachFromHostLifecycle() {
    val destroyedOwner = object : LifecycleOwner { override val lifecycle = LifecycleRegistry(this) }
    // The controller is given the owner while it is CREATED, so the later move to DESTROYED is a
    // transition the controller can observe.
    destroyedOwner.lifecycle.currentState = Lifecycle.State.CREATED
    setLifecycleOwner(destroyedOwner)
    destroyedOwner.lifecycle.currentState = Lifecycle.State.DESTROYED
}
