@file:JvmName("StartupLoadingStateKt")

package com.sysalin.tv.ui.components

import androidx.compose.runtime.compositionLocalOf

/**
 * Null when no startup loading state has been provided.
 */
val LocalStartupLoadingState = compositionLocalOf<StartupLoadingState?> { null }

/**
 * Whether the startup splash is enabled; false when not provided.
 */
val LocalStartupSplashEnabled = compositionLocalOf { false }
