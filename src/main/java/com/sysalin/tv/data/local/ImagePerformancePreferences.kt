package com.sysalin.tv.data.local

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/** Image loading and caching choices of the device. */
@Singleton
class ImagePerformancePreferences @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val rgb565 = DeviceFlag({ context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }, KEY_RGB565_ENABLED, false)

    /**
     * Images without transparency are decoded as RGB 565 (half the memory of ARGB 8888). The image
     * loader reads it once, when the app builds it.
     */
    val rgb565Enabled: Flow<Boolean> get() = rgb565.flow

    val isRgb565Enabled: Boolean get() = rgb565.value

    fun setRgb565Enabled(enabled: Boolean) = rgb565.set(enabled)

    private companion object {
        const val PREFS_NAME = "image_performance"
        const val KEY_RGB565_ENABLED = "rgb565_enabled"
    }
}
