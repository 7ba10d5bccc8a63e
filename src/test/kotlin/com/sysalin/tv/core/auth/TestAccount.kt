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
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.auth.user.UserSession
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * The app's auth stack over a Supabase client whose backend is [backendUrl] (a MockWebServer of
 * the test): sessions are put in by hand, nothing is stored or refreshed.
 */
internal class TestAccount(backendUrl: String) {
    val profiles = LocalStoreTestProfiles()
    val context = profiles.context
    val client = createSupabaseClient(backendUrl.trimEnd('/'), "anon") {
        install(Auth) {
            autoLoadFromStorage = false
            alwaysAutoRefresh = false
            autoSaveToStorage = false
        }
        install(Postgrest)
    }
    val notices = AuthSessionNoticeDataStore(context)
    val lockStates = ProfileLockStateDataStore(context)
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

    suspend fun signIn(userId: String = "user-1") {
        client.auth.importSession(
            UserSession(
                accessToken = "token-$userId",
                refreshToken = "refresh-$userId",
                expiresIn = 3600,
                tokenType = "bearer",
                user = UserInfo(aud = "authenticated", id = userId),
            ),
        )
        awaitState { it == AuthState.FullAccount(userId) }
    }

    suspend fun awaitState(predicate: (AuthState) -> Boolean): AuthState =
        withTimeout(5_000) { authManager.authState.first(predicate) }
}
