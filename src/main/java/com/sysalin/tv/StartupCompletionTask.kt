/*
 * Marks startup loading complete when the startup destination is Content; any other destination,
 * including null, leaves the loading state untouched.
 */
package com.sysalin.tv

import com.sysalin.tv.ui.components.StartupDestination
import com.sysalin.tv.ui.components.StartupLoadingState
import kotlin.jvm.internal.Ref

internal class StartupCompletionTask(
    private val startupDestination: Ref.ObjectRef<StartupDestination?>,
    private val startupLoadingState: StartupLoadingState,
) {
    suspend fun run() {
        if (startupDestination.element == StartupDestination.Content) {
            startupLoadingState.complete = true
        }
    }
}
