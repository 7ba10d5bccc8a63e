/*
 * Runs Simkl's PIN sign-in: startSignIn gets a code for the user to enter at the verification
 * page, and each pollSignIn call asks once whether that code has been accepted. A token is written
 * through SimklAuthStorage, so it lands on whichever profile is active when it is saved. Sign-out
 * only clears that storage. Responses are decoded with a Json that ignores unknown keys, and API
 * errors surface as SimklApiException from the client.
 */
package com.sysalin.tv.data.simkl

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** The code the user enters at [verificationUrl] to let the app into their Simkl account. */
data class SimklPinCode(
    val userCode: String,
    val verificationUrl: String,
    val expiresInSeconds: Int,
    val intervalSeconds: Int,
)

/**
 * Pending covers every poll answer that is not "OK" with a non-blank token.
 */
sealed interface SimklSignInResult {
    data object Pending : SimklSignInResult
    data class SignedIn(val session: SimklSession) : SimklSignInResult
}

/** PIN sign-in to Simkl for the active profile, and sign-out. */
@Singleton
class SimklAuthRepository @Inject constructor(
    private val apiClient: SimklApiClient,
    private val configuration: SimklApiConfiguration,
    private val authStorage: SimklAuthStorage,
) {
    val state: StateFlow<SimklAuthState> get() = authStorage.state

    suspend fun startSignIn(): SimklPinCode {
        // A response without user_code fails decoding and throws.
        val response = apiClient.execute(
            SimklApiRequest(SimklHttpMethod.GET, "/oauth/pin", query = mapOf("client_id" to configuration.clientId)),
        )
        val pin = json.decodeFromString<PinDto>(response.body)
        // Defaults are used where Simkl leaves a field out: the pin page, a 900 s lifetime and a 5
        // s poll interval.
        return SimklPinCode(
            userCode = pin.userCode,
            verificationUrl = pin.verificationUrl ?: "https://simkl.com/pin/",
            expiresInSeconds = pin.expiresIn ?: 900,
            intervalSeconds = pin.interval ?: 5,
        )
    }

    /** One poll: Pending until the user has entered the code, then the stored session. */
    suspend fun pollSignIn(code: SimklPinCode): SimklSignInResult {
        val response = apiClient.execute(
            SimklApiRequest(SimklHttpMethod.GET, "/oauth/pin/${code.userCode}", query = mapOf("client_id" to configuration.clientId)),
        )
        val result = json.decodeFromString<PinResultDto>(response.body)
        // A token counts only when result is exactly "OK" and the token is non-blank; anything
        // else returns Pending without touching storage.
        val token = result.accessToken?.takeIf { result.result == "OK" && it.isNotBlank() } ?: return SimklSignInResult.Pending
        // The bare token is saved first because SimklApiClient takes the access token from
        // storage, so the settings call below goes out signed in.
        authStorage.save(SimklSession(token))
        // A failed or unreadable settings call still completes sign-in, but without a username or
        // account id.
        val account = runCatching {
            json.decodeFromString<SettingsDto>(apiClient.execute(SimklApiRequest(SimklHttpMethod.POST, "/users/settings")).body)
        }.getOrNull()
        val session = SimklSession(token, account?.user?.name, account?.account?.id)
        authStorage.save(session)
        return SimklSignInResult.SignedIn(session)
    }

    fun signOut() {
        // Clears only the active profile's session and makes no API call.
        authStorage.save(null)
    }

    /**
     * Private wire shapes map Simkl's snake_case fields, and every field but user_code is
     * optional.
     */
    @Serializable
    private class PinDto(
        @SerialName("user_code") val userCode: String,
        @SerialName("verification_url") val verificationUrl: String? = null,
        @SerialName("expires_in") val expiresIn: Int? = null,
        val interval: Int? = null,
    )

    @Serializable
    private class PinResultDto(val result: String? = null, @SerialName("access_token") val accessToken: String? = null)

    @Serializable
    private class SettingsDto(val user: UserDto? = null, val account: AccountDto? = null)

    @Serializable
    private class UserDto(val name: String? = null)

    @Serializable
    private class AccountDto(val id: Long? = null)

    private companion object {
        val json = Json { ignoreUnknownKeys = true }
    }
}
