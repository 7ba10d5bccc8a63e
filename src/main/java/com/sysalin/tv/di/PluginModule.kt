/*
 * Registers a provider in Hilt's singleton component that builds PluginManager with its
 * no-argument constructor.
 */
package com.sysalin.tv.di

import com.sysalin.tv.core.plugin.PluginManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object PluginModule {

    /**
     * Singleton scope makes every injection within the component share one instance.
     */
    @Provides
    @Singleton
    fun providePluginManager(): PluginManager = PluginManager()
}
