package com.sysalin.tv.data.repository

import android.content.Context
import com.sysalin.tv.core.di.TRAKT_CLIENT_ID
import com.sysalin.tv.data.local.AuthSessionNoticeDataStore
import com.sysalin.tv.data.local.StartupAuthNotice
import com.sysalin.tv.data.local.TraktAuthDataStore
import com.sysalin.tv.data.local.TraktTokens
import com.sysalin.tv.data.remote.api.TraktApi
import com.sysalin.tv.data.remote.dto.TraktDeviceCodeDto
import com.sysalin.tv.data.remote.dto.TraktDeviceCodeRequestDto
import com.sysalin.tv.data.remote.dto.TraktDeviceTokenRequestDto
import com.sysalin.tv.data.remote.dto.TraktRefreshTokenRequestDto
import com.sysalin.tv.data.remote.dto.TraktRevokeTokenRequestDto
import com.sysalin.tv.data.remote.dto.TraktTokenDto
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.Response

/** One poll of a device-code sign-in. */
sealed interface TraktDevicePollResult {
    /** The user has not entered the code yet. */
    data object Pending : TraktDevicePollResult
    /** Polling too fast; wait longer before the next poll. */
    data object SlowDown : TraktDevicePollResult
    /** The code expired, was used already, or is unknown: start again. */
    data object Expired : TraktDevicePollResult
    data object Denied : TraktDevicePollResult
    data class SignedIn(val username: String?) : TraktDevicePollResult
}

/** A Trakt call answered with an error status. */
class TraktApiException(val status: Int) : Exception("Trakt request failed: HTTP $status")

/**
 * Trakt sign-in of the active profile by device code, the token refresh every user call goes
 * through, and sign-out. A refresh Trakt refuses ends the sign-in and leaves a notice for the user.
 */
@Singleton
class TraktAuthService @Inject constructor(
    @Suppress("UNUSED_PARAMETER") @ApplicationContext context: Context,
    private val api: TraktApi,
    private val authDataStore: TraktAuthDataStore,
    private val authSessionNoticeDataStore: AuthSessionNoticeDataStore,
) {
    private val refreshMutex = Mutex()

    val isAuthenticated: Flow<Boolean> = authDataStore.isAuthenticated

    suspend fun startDeviceAuth(): TraktDeviceCodeDto {
        val response = api.requestDeviceCode(TraktDeviceCodeRequestDto(TRAKT_CLIENT_ID))
        return response.body()?.takeIf { response.isSuccessful } ?: throw TraktApiException(response.code())
    }

    suspend fun pollDeviceAuth(code: TraktDeviceCodeDto): TraktDevicePollResult {
        val response = api.pollDeviceToken(TraktDeviceTokenRequestDto(code.deviceCode, TRAKT_CLIENT_ID, TRAKT_CLIENT_SECRET))
        val token = response.body()
        if (!response.isSuccessful || token == null) {
            return when (response.code()) {
                400 -> TraktDevicePollResult.Pending
                429 -> TraktDevicePollResult.SlowDown
                404, 409, 410 -> TraktDevicePollResult.Expired
                418 -> TraktDevicePollResult.Denied
                else -> throw TraktApiException(response.code())
            }
        }
        val username = runCatching { api.getMe(bearer(token.accessToken)).body()?.username }.getOrNull()
        authDataStore.saveTokens(token.toTokens(username))
        return TraktDevicePollResult.SignedIn(username)
    }

    /** A valid access token, refreshed first when it expires within a day; null when signed out. */
    suspend fun accessToken(forceRefresh: Boolean = false): String? = refreshMutex.withLock {
        val tokens = authDataStore.currentTokens() ?: return@withLock null
        if (!forceRefresh && tokens.expiresAtMillis - System.currentTimeMillis() > REFRESH_MARGIN_MS) return@withLock tokens.accessToken
        val response = api.refreshToken(TraktRefreshTokenRequestDto(tokens.refreshToken, TRAKT_CLIENT_ID, TRAKT_CLIENT_SECRET))
        val refreshed = response.body()
        if (response.isSuccessful && refreshed != null) {
            authDataStore.saveTokens(refreshed.toTokens(tokens.username))
            return@withLock refreshed.accessToken
        }
        if (response.code() == 400 || response.code() == 401) {
            authDataStore.clear()
            authSessionNoticeDataStore.setPendingNotice(StartupAuthNotice.TRAKT)
            return@withLock null
        }
        throw TraktApiException(response.code())
    }

    /**
     * Runs a user call with the Authorization header; a 401 refreshes the token once and retries.
     * Null when the profile is not signed in.
     */
    suspend fun <T> authorized(call: suspend (authorization: String) -> Response<T>): Response<T>? {
        val token = accessToken() ?: return null
        val response = call(bearer(token))
        if (response.code() != 401) return response
        val refreshed = accessToken(forceRefresh = true) ?: return null
        return call(bearer(refreshed))
    }

    /** Revokes the token (a failure there does not matter) and forgets it. */
    suspend fun signOut() {
        authDataStore.currentTokens()?.let { tokens ->
            try {
                api.revokeToken(TraktRevokeTokenRequestDto(tokens.accessToken, TRAKT_CLIENT_ID, TRAKT_CLIENT_SECRET))
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
            }
        }
        authDataStore.clear()
    }

    private fun TraktTokenDto.toTokens(username: String?): TraktTokens = TraktTokens(
        accessToken = accessToken,
        refreshToken = refreshToken,
        expiresAtMillis = (createdAt + expiresIn) * 1000,
        username = username,
    )

    private companion object {
        /** The app's Trakt client secret, used in the OAuth calls. Not in the sources. */
        const val TRAKT_CLIENT_SECRET = ""
        const val REFRESH_MARGIN_MS = 24L * 60 * 60 * 1000
    }
}

/** The body of a successful response, or [TraktApiException] with its status. */
internal fun <T> Response<T>.bodyOrThrow(): T = body()?.takeIf { isSuccessful } ?: throw TraktApiException(code())
