/*
 * Clears the focused splash color, background URL, cache key and theme once the splash has fully
 * faded out, unless startup is heading to profile selection.
 */
package com.sysalin.tv

import androidx.compose.runtime.MutableState
import com.sysalin.tv.domain.model.AppTheme
import com.sysalin.tv.ui.components.StartupDestination
import kotlin.jvm.internal.Ref

internal class SplashResetTask(
    private val splashAlpha: Float,
    private val startupDestination: Ref.ObjectRef<StartupDestination?>,
    private val focusedSplashColor: MutableState<String?>,
    private val focusedSplashBgUrl: MutableState<String?>,
    private val focusedSplashCacheKey: MutableState<String?>,
    private val focusedSplashTheme: MutableState<AppTheme?>,
) {
    suspend fun run() {
        // splashAlpha is the value captured at construction, so a task built while the splash was
        // still visible, say at 0.5, changes nothing.
        if (splashAlpha == 0.0f && startupDestination.element != StartupDestination.ProfileSelection) {
            focusedSplashColor.value = null
            focusedSplashBgUrl.value = null
            focusedSplashCacheKey.value = null
            focusedSplashTheme.value = null
        }
    }
}
