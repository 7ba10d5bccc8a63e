package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.core.profile.ProfileManager
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Gives a settings screen, which is not injected, the app's ProfileManager. Fetched with
 * EntryPointAccessors.fromApplication.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface ProfileManagerEntryPoint {
    fun profileManager(): ProfileManager
}
