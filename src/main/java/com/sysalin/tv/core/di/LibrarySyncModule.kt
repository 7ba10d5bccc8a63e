package com.sysalin.tv.core.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Named by the singleton component. The library sync service and its Supabase remote data source
 * are constructor-injected, so the component calls no binding of this module.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class LibrarySyncModule
