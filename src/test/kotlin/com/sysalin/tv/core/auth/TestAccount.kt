/*
 * Assembles a real AuthManager over a Supabase client aimed at a given backend, with the Auth
 * plugin neither loading, saving nor auto-refreshing sessions. The notice store, lock states and
 * profile stores all use the context of one LocalStoreTestProfiles. The same objects are wired
 * into AccountLocalDataResetService, so tests can read what the reset did. signIn creates a new
 * account and waits for AuthManager to report FullAccount. awaitState is the shared wait, capped
 * at five seconds.
 */
package com.sysalin.tv.core.auth

import com.squareup.moshi.Moshi
import com.sysalin.tv.core.sync.androidtv.AndroidTvChannelManager
import com.sysalin.tv.core.sync.androidtv.TvChannelPreferences
import com.sysalin.tv.data.local.AuthSessionNoticeDataStore
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.ProfileLockStateDataStore
import com.sysalin.tv.data.remote.api.AuthDiagnosticReportApi
import com.sysalin.tv.data.repository.AuthDiagnosticReportRepository
import com.sysalin.tv.domain.model.AuthState
import com.sysalin.tv.domain.model.ServerConfiguration
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.storage.Storage
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * The app's auth stack over a Supabase client whose backend is [backendUrl] (the local
 * replacement, LocalServers): nothing is stored or refreshed. Accounts on one device share [profiles].
 */
internal class TestAccount(backendUrl: String, val profiles: LocalStoreTestProfiles = LocalStoreTestProfiles()) {
    val context = profiles.context
    /**
     * The client gets the URL without a trailing slash, while the Retrofit builder below takes
     * backendUrl as given.
     */
    val client = createSupabaseClient(backendUrl.trimEnd('/'), "anon") {
        install(Auth) {
            // With storage loading, saving and auto-refresh off, a TestAccount starts with no
            // stored session and leaves none behind for the next one.
            autoLoadFromStorage = false
            alwaysAutoRefresh = false
            autoSaveToStorage = false
        }
        install(Postgrest)
        install(Realtime)
        install(Storage)
    }
    val notices = AuthSessionNoticeDataStore(context)
    val lockStates = ProfileLockStateDataStore(context)
    /**
     * AuthManager shares notices, lockStates and the profile stores that tests read, so its notice
     * writes and the reset show up in them.
     */
    val authManager = AuthManager(
        auth = client.auth,
        postgrest = client.postgrest,
        okHttpClient = OkHttpClient(),
        customServerAuthHttpClient = OkHttpClient(),
        authSessionNoticeDataStore = notices,
        accountLocalDataResetService = AccountLocalDataResetService(
            context,
            profiles.factory,
            profiles.profileDataStore,
            lockStates,
            emptySet(),
            AndroidTvChannelManager(context, TvChannelPreferences(context)),
        ),
        authDiagnosticReportRepository = AuthDiagnosticReportRepository(
            Retrofit.Builder().baseUrl(backendUrl).build().create(AuthDiagnosticReportApi::class.java),
            Moshi.Builder().build(),
            context,
        ),
        serverConfiguration = ServerConfiguration(backendUrl = backendUrl, anonKey = "anon"),
    )

    /** Signs up a new account on the local auth service (which signs it in); gives its user id. */
    suspend fun signIn(): String {
        client.auth.signUpWith(Email) {
            // A random address on each call makes a new account, so signIn can run more than once
            // against one backend.
            email = "viewer-${UUID.randomUUID()}@sysalin.local"
            password = "sysalin-test"
        }
        // The local service is expected to sign the new account in. The cast holds because
        // awaitState returns only a state that matches the predicate.
        return (awaitState { it is AuthState.FullAccount } as AuthState.FullAccount).userId
    }

    /**
     * Returns the first emitted state matching predicate. withTimeout throws
     * TimeoutCancellationException if none comes within 5 000 ms.
     */
    suspend fun awaitState(predicate: (AuthState) -> Boolean): AuthState =
        withTimeout(5_000) { authManager.authState.first(predicate) }
}
