/*
 * Builds the singleton media-server repository with Jellyfin and Emby providers that share one
 * OkHttp client and one client identity. It also registers that same repository as a
 * profile-scoped credential store. One IO scope with a SupervisorJob is handed to the repository
 * and also runs the collector that passes each active profile id to selectProfile.
 */
package com.sysalin.tv.core.di

import android.os.Build

import com.sysalin.tv.core.network.NoDelaySocketFactory
import com.sysalin.tv.core.profile.ProfileScopedCredentialStore
import com.sysalin.tv.core.sync.SyncClientIdentity
import com.sysalin.tv.data.local.ProfileDataStore
import com.sysalin.tv.data.mediaserver.AndroidServerPersistence
import com.sysalin.tv.data.mediaserver.ServerRepository
import com.sysalin.tv.data.mediaserver.emby.EmbyProvider
import com.sysalin.tv.data.mediaserver.jellyfin.JellyfinProvider
import com.sysalin.tv.data.mediaserver.mediabrowser.ServerClientIdentity

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
object MediaServerModule {
    @Provides
    @Singleton
    fun repository(
        persistence: AndroidServerPersistence,
        identity: SyncClientIdentity,
        profileDataStore: ProfileDataStore,
    ): ServerRepository {
        val http = OkHttpClient.Builder()
            .socketFactory(NoDelaySocketFactory)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .callTimeout(45, TimeUnit.SECONDS)
            .build()
        // Falls back to "Android TV" when the model is null, empty or only whitespace; any other
        // model string is used as it is.
        val deviceName = Build.MODEL?.ifBlank { "Android TV" } ?: "Android TV"
        // The client id is passed as a function reference, so it is read from SyncClientIdentity
        // on each use rather than fixed when the repository is built.
        val serverIdentity = ServerClientIdentity(deviceName, "1.2.0-beta.2", identity::currentClientId)
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val providers = listOf(
            JellyfinProvider(http, serverIdentity),
            EmbyProvider(http, serverIdentity),
        )
        // The repository is returned before the first profile id reaches selectProfile, so early
        // callers may see it with no profile selected yet.
        return ServerRepository(persistence, providers, scope).also { repository ->
            scope.launch {
                profileDataStore.activeProfileId.collect(repository::selectProfile)
            }
        }
    }

    @Provides
    @IntoSet
    fun credentialStore(repository: ServerRepository): ProfileScopedCredentialStore = repository
}
