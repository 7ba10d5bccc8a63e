package com.sysalin.tv.core.di

import com.sysalin.tv.core.network.RealtimeSocketFactory
import com.sysalin.tv.core.network.ServiceEndpoints
import com.sysalin.tv.core.network.realtimeUrl
import com.sysalin.tv.data.local.ServerConfigurationStore
import com.sysalin.tv.domain.model.ServerConfiguration

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.annotations.SupabaseInternal
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.realtime.realtime
import io.github.jan.supabase.realtime.websocket.KtorRealtimeWebsocketFactory
import io.github.jan.supabase.storage.Storage
import io.github.jan.supabase.storage.storage
import io.github.jan.supabase.supabaseJson
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.serialization.kotlinx.KotlinxWebsocketSerializationConverter

import javax.inject.Singleton

/**
 * The app backend (Supabase: auth, PostgREST, realtime, storage), built once per process for the
 * server that is active at start.
 */
@Module
@InstallIn(SingletonComponent::class)
object SupabaseModule {
    /**
     * The stored server. While it is the app's own one and [ServiceEndpoints] is set, the backend
     * is the machine the setting names.
     */
    @Provides
    @Singleton
    fun provideActiveServerConfiguration(store: ServerConfigurationStore): ServerConfiguration {
        val stored = store.activeConfiguration()
        val override = ServiceEndpoints.root()
        return if (!stored.isCustom() && override != null) stored.copy(backendUrl = override) else stored
    }

    /**
     * Realtime connects to [realtimeUrl] of the backend, through [RealtimeSocketFactory] over the
     * client's own websocket-enabled HTTP client, so an unanswered heartbeat is sent again on a new
     * socket.
     */
    @OptIn(SupabaseInternal::class)
    @Provides
    @Singleton
    fun provideSupabaseClient(configuration: ServerConfiguration): SupabaseClient {
        val backendUrl = configuration.backendUrl.trim().trimEnd('/')
        lateinit var client: SupabaseClient
        client = createSupabaseClient(backendUrl, configuration.anonKey) {
            // The SDK installs WebSockets only for its own socket factory; ours runs on this client too.
            httpConfig { install(WebSockets) { contentConverter = KotlinxWebsocketSerializationConverter(supabaseJson) } }
            install(Auth)
            install(Postgrest)
            install(Realtime) {
                customUrl = realtimeUrl(backendUrl)
                websocketFactory = RealtimeSocketFactory { url ->
                    KtorRealtimeWebsocketFactory(client.httpClient.httpClient).create(url)
                }
            }
            install(Storage)
        }
        return client
    }

    @Provides
    @Singleton
    fun provideSupabaseAuth(client: SupabaseClient): Auth = client.auth

    @Provides
    @Singleton
    fun provideSupabasePostgrest(client: SupabaseClient): Postgrest = client.postgrest

    @Provides
    @Singleton
    fun provideSupabaseRealtime(client: SupabaseClient): Realtime = client.realtime

    @Provides
    @Singleton
    fun provideSupabaseStorage(client: SupabaseClient): Storage = client.storage
}
