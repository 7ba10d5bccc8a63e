/*
 * Maps seven domain repository interfaces to their data-layer implementations in the app-wide Hilt
 * component. Each @Binds method is abstract and has no body: Dagger treats it as an alias, so
 * injecting an interface resolves the implementation's own constructor binding. To back an
 * interface with another class, change only the parameter type here.
 */
package com.sysalin.tv.core.di

import com.sysalin.tv.data.repository.AddonRepositoryImpl
import com.sysalin.tv.data.repository.CatalogRepositoryImpl
import com.sysalin.tv.data.repository.LibraryRepositoryImpl
import com.sysalin.tv.data.repository.MetaRepositoryImpl
import com.sysalin.tv.data.repository.StreamRepositoryImpl
import com.sysalin.tv.data.repository.SubtitleRepositoryImpl
import com.sysalin.tv.data.repository.WatchProgressRepositoryImpl
import com.sysalin.tv.domain.repository.AddonRepository
import com.sysalin.tv.domain.repository.CatalogRepository
import com.sysalin.tv.domain.repository.LibraryRepository
import com.sysalin.tv.domain.repository.MetaRepository
import com.sysalin.tv.domain.repository.StreamRepository
import com.sysalin.tv.domain.repository.SubtitleRepository
import com.sysalin.tv.domain.repository.WatchProgressRepository

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

/**
 * The content repositories, bound as the domain interfaces their callers type against. The
 * stream and subtitle implementations are not singletons themselves, so their bindings are.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {
    @Binds
    @Singleton
    abstract fun bindStreamRepository(impl: StreamRepositoryImpl): StreamRepository

    @Binds
    @Singleton
    abstract fun bindSubtitleRepository(impl: SubtitleRepositoryImpl): SubtitleRepository

    /**
     * With no scope here, this binding adds no caching; whether callers share one
     * AddonRepositoryImpl depends on that class's own scope.
     */
    @Binds
    abstract fun bindAddonRepository(impl: AddonRepositoryImpl): AddonRepository

    @Binds
    abstract fun bindCatalogRepository(impl: CatalogRepositoryImpl): CatalogRepository

    @Binds
    abstract fun bindMetaRepository(impl: MetaRepositoryImpl): MetaRepository

    @Binds
    abstract fun bindWatchProgressRepository(impl: WatchProgressRepositoryImpl): WatchProgressRepository

    @Binds
    abstract fun bindLibraryRepository(impl: LibraryRepositoryImpl): LibraryRepository
}
