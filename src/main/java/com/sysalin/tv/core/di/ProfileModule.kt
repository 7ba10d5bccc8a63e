package com.sysalin.tv.core.di

import com.sysalin.tv.core.profile.ProfileScopedCredentialStore
import com.sysalin.tv.data.simkl.AndroidSimklAuthStorage

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet

/**
 * Adds the Simkl auth storage to the profile-scoped credential stores. MdbListModule and
 * MediaServerModule add the other two.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class ProfileModule {
    @Binds
    @IntoSet
    abstract fun bindSimklCredentialStore(impl: AndroidSimklAuthStorage): ProfileScopedCredentialStore
}
