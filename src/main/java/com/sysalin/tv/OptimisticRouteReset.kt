/*
 * Clears the optimistic route and reports an interaction to the idle controller.
 */
package com.sysalin.tv

import androidx.compose.runtime.MutableState

fun MainActivity.resetOptimisticRoute(optimisticRoute: MutableState<String?>) {
    optimisticRoute.value = null
    ambientIdleController.onInteraction()
}
