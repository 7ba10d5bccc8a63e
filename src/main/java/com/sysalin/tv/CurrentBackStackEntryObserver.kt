/*
 * Collects back-stack entry changes into a RouteChangeCollector for this activity.
 */
package com.sysalin.tv

import androidx.navigation.NavHostController
import kotlin.jvm.internal.Ref

internal suspend fun NavHostController.observeCurrentBackStackEntry(
    activity: MainActivity
): Unit {
    // Holder starting at null that lives for the whole collection, across every emission.
    val previousEntryRef = Ref.ObjectRef<String?>()
    this.currentBackStackEntryFlow.collect(RouteChangeCollector(previousEntryRef, activity = activity))
    return
}
