/*
 * Wires the MDBList integration as singletons. One configuration feeds an OkHttp-backed HTTP
 * client, and the auth repository and API client are built over that client and the auth store.
 * The sync repository and library service sit on the API client. The auth store follows the active
 * profile through a collector on ProfileDataStore, and the same instance joins the set of
 * profile-scoped credential stores. The sync repository and library service instead take
 * ProfileManager's active profile id, and each gets its own IO scope with a SupervisorJob, so one
 * failed child job does not cancel its siblings.
 */
package com.sysalin.tv.core.di

import com.sysalin.tv.core.network.NoDelaySocketFactory
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.profile.ProfileScopedCredentialStore
import com.sysalin.tv.data.local.ProfileDataStore
import com.sysalin.tv.data.mdblist.AndroidMdbListAuthPersistence
import com.sysalin.tv.data.mdblist.AndroidMdbListSyncStorage
import com.sysalin.tv.data.mdblist.MdbListApiClient
import com.sysalin.tv.data.mdblist.MdbListAuthRepository
import com.sysalin.tv.data.mdblist.MdbListAuthStore
import com.sysalin.tv.data.mdblist.MdbListConfiguration
import com.sysalin.tv.data.mdblist.MdbListHttpClient
import com.sysalin.tv.data.mdblist.MdbListLibraryService
import com.sysalin.tv.data.mdblist.MdbListSyncRepository
import com.sysalin.tv.data.mdblist.OkHttpMdbListEngine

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
object MdbListModule {
    @Provides
    @Singleton
    fun configuration(): MdbListConfiguration = MdbListConfiguration("", "1.2.0-beta.2")

    @Provides
    @Singleton
    fun http(configuration: MdbListConfiguration): MdbListHttpClient {
        // The 45 s call timeout bounds the whole call, so a call can still end at 45 s even when
        // its 15 s connect and each 30 s read stay within their own limits.
        val okHttp = OkHttpClient.Builder()
            .socketFactory(NoDelaySocketFactory)
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).callTimeout(45, TimeUnit.SECONDS)
            .build()
        return MdbListHttpClient(OkHttpMdbListEngine(okHttp, configuration))
    }
    /**
     * The store is returned at once, and selectProfile runs later on an IO coroutine for each
     * emitted profile id. Code that reads the store right after injection may therefore see it
     * before any profile has been selected.
     */
    @Provides
    @Singleton
    fun authStore(persistence: AndroidMdbListAuthPersistence, profileDataStore: ProfileDataStore): MdbListAuthStore = MdbListAuthStore(persistence).also { store ->
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch { profileDataStore.activeProfileId.collect(store::selectProfile) }
    }
    /**
     * Adds the same singleton store to the multibound set, so code that walks every
     * ProfileScopedCredentialStore also reaches the MDBList credentials.
     */
    @Provides @IntoSet fun credentialStore(store: MdbListAuthStore): ProfileScopedCredentialStore = store
    @Provides @Singleton
    fun auth(http: MdbListHttpClient, configuration: MdbListConfiguration, store: MdbListAuthStore): MdbListAuthRepository = MdbListAuthRepository(http, configuration, store)
    @Provides @Singleton
    fun api(http: MdbListHttpClient, auth: MdbListAuthRepository, store: MdbListAuthStore): MdbListApiClient = MdbListApiClient(http, auth, store)
    @Provides @Singleton
    fun syncRepository(storage: AndroidMdbListSyncStorage, auth: MdbListAuthStore, api: MdbListApiClient, profiles: ProfileManager): MdbListSyncRepository = MdbListSyncRepository(storage, auth, api, profiles.activeProfileId, CoroutineScope(SupervisorJob() + Dispatchers.IO))
    @Provides @Singleton
    fun library(api: MdbListApiClient, sync: MdbListSyncRepository, auth: MdbListAuthStore, profiles: ProfileManager): MdbListLibraryService = MdbListLibraryService(api, sync, auth, profiles.activeProfileId, CoroutineScope(SupervisorJob() + Dispatchers.IO))
}
