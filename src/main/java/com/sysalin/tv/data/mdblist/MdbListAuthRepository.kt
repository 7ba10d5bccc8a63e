/*
 * Runs device-code sign-in, token refresh and sign-out against the MDBList account API, keeping
 * every session in MdbListAuthStore keyed by profile scope. startSignIn asks for a device code;
 * each pollSignIn call sends one token request, maps the server's refusal statuses to a result,
 * and on success saves a session enriched with the account id and username. accessToken serves the
 * stored token and refreshes it under a mutex when it is within a minute of expiry, clearing the
 * session when the refresh is refused. MdbListApiClient wraps each authorised request around
 * accessToken and retries once with a forced refresh on a 401.
 */
package com.sysalin.tv.data.mdblist

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/** A device code to show the user while sign-in waits for their approval. */
data class MdbListDeviceCode(
    val deviceCode: String,
    val userCode: String,
    val verificationUrl: String,
    val expiresInSeconds: Int,
    val intervalSeconds: Int,
)

sealed interface MdbListSignInResult {
    data object Pending : MdbListSignInResult
    /** The server asks to poll less often. */
    data object SlowDown : MdbListSignInResult
    data object Expired : MdbListSignInResult
    data object Denied : MdbListSignInResult
    data class SignedIn(val session: MdbListSession) : MdbListSignInResult
}

/** Device-code sign-in, token refresh and sign-out for the MDBList account API. */
class MdbListAuthRepository(
    private val http: MdbListHttpClient,
    private val configuration: MdbListConfiguration,
    private val store: MdbListAuthStore,
    private val now: () -> Long = System::currentTimeMillis,
) {
    /**
     * One mutex for all scopes: two callers reaching expiry together do not both spend the same
     * refresh token, because the second reads the session the first saved.
     */
    private val refreshMutex = Mutex()

    /**
     * A missing device_code, user_code or verification_url throws; expires_in defaults to 600
     * seconds and interval to 5.
     */
    suspend fun startSignIn(): MdbListDeviceCode {
        val response = http.send(
            MdbListHttpRequest(
                MdbListHttpMethod.POST,
                "/oauth/device/code",
                body = buildJsonObject { put("client_id", configuration.clientId) }.toString(),
            ),
        )
        val body = objectValue(response.body.mdbListResponseElement())
        return MdbListDeviceCode(
            deviceCode = body.text("device_code") ?: throw MdbListDecodingException(),
            userCode = body.text("user_code") ?: throw MdbListDecodingException(),
            verificationUrl = body.text("verification_url") ?: throw MdbListDecodingException(),
            expiresInSeconds = (body["expires_in"] as? JsonPrimitive)?.intOrNull ?: 600,
            intervalSeconds = (body["interval"] as? JsonPrimitive)?.intOrNull ?: 5,
        )
    }

    /** One poll; a granted token is stored as the session of the profile selected now. */
    suspend fun pollSignIn(code: MdbListDeviceCode): MdbListSignInResult {
        // The scope is read before the request, so a granted token goes to the profile selected
        // when this poll started, even if the selection changes meanwhile.
        val scope = store.scope()
        val response = try {
            http.send(
                MdbListHttpRequest(
                    MdbListHttpMethod.POST,
                    "/oauth/device/token",
                    body = buildJsonObject {
                        put("code", code.deviceCode)
                        put("client_id", configuration.clientId)
                    }.toString(),
                ),
            )
        } catch (e: MdbListApiException) {
            // Only these statuses become results; any other status is rethrown, as is any failure
            // that is not an MdbListApiException.
            return when (e.status) {
                400 -> MdbListSignInResult.Pending
                429 -> MdbListSignInResult.SlowDown
                404, 410 -> MdbListSignInResult.Expired
                418 -> MdbListSignInResult.Denied
                else -> throw e
            }
        }
        // A failed account lookup is swallowed, and the session is then saved without account id
        // or username.
        val session = decodeToken(response).let { session ->
            val account = runCatching { account(session.accessToken) }.getOrNull()
            session.copy(accountId = account?.first, username = account?.second)
        }
        store.save(scope, session)
        return MdbListSignInResult.SignedIn(session)
    }

    /**
     * An access token for the scope's profile, refreshed first when it is about to expire. A
     * refused refresh ends the session and throws the 401.
     */
    suspend fun accessToken(scope: MdbListAuthScope, forceRefresh: Boolean = false): String =
        refreshMutex.withLock {
            val session = store.session(scope) ?: throw MdbListApiException(401, "Not signed in to MDBList")
            // With expiresAtMillis at now plus 90 000 ms, 90 000 exceeds the 60 000 margin and the
            // stored token is returned; at now plus 45 000 it is refreshed. forceRefresh skips
            // this check.
            if (!forceRefresh && session.expiresAtMillis - now() > REFRESH_MARGIN_MS) return@withLock session.accessToken
            val response = try {
                http.send(
                    MdbListHttpRequest(
                        MdbListHttpMethod.POST,
                        "/oauth/token",
                        body = buildJsonObject {
                            put("refresh_token", session.refreshToken)
                            put("client_id", configuration.clientId)
                            put("grant_type", "refresh_token")
                        }.toString(),
                    ),
                )
            } catch (e: MdbListApiException) {
                // Only 400 and 401 count as a refused refresh; other statuses are rethrown and the
                // session is kept for a later try.
                if (e.status != 400 && e.status != 401) throw e
                store.save(scope, null)
                throw MdbListApiException(401, "MDBList session expired")
            }
            // The token response carries no account data, so the id and username are copied from
            // the old session.
            val refreshed = decodeToken(response).copy(accountId = session.accountId, username = session.username)
            store.save(scope, refreshed)
            refreshed.accessToken
        }

    /**
     * Only the profile selected in the store is signed out, by saving a null session for it.
     */
    fun signOut() {
        store.save(store.scope(), null)
    }

    private fun decodeToken(response: MdbListHttpResponse): MdbListSession {
        val body = objectValue(response.body.mdbListResponseElement())
        // Without expires_in a lifetime of seven days (604 800 s) is assumed; expires_in 3600
        // gives expiresAtMillis = now + 3 600 000.
        val expiresIn = (body["expires_in"] as? JsonPrimitive)?.longOrNull ?: DEFAULT_LIFETIME_S
        return MdbListSession(
            accessToken = body.text("access_token") ?: throw MdbListDecodingException(),
            refreshToken = body.text("refresh_token") ?: throw MdbListDecodingException(),
            expiresAtMillis = now() + expiresIn * 1000,
        )
    }

    /**
     * Either value may be null when the /user body lacks user_id or username.
     */
    private suspend fun account(accessToken: String): Pair<Long?, String?> {
        val response = http.send(MdbListHttpRequest(MdbListHttpMethod.GET, "/user", accessToken = accessToken))
        val body = objectValue(response.body.mdbListResponseElement())
        return (body["user_id"] as? JsonPrimitive)?.longOrNull to body.text("username")
    }

    private companion object {
        const val REFRESH_MARGIN_MS = 60_000L
        const val DEFAULT_LIFETIME_S = 7L * 24 * 60 * 60
    }
}

/** Authorised calls to the account API for one profile's session; a 401 refreshes once and retries. */
class MdbListApiClient(
    private val http: MdbListHttpClient,
    private val auth: MdbListAuthRepository,
    @Suppress("UNUSED_PARAMETER") store: MdbListAuthStore,
) {
    suspend fun get(path: String, scope: MdbListAuthScope, query: Map<String, String> = emptyMap()): MdbListHttpResponse =
        call(scope) { token -> MdbListHttpRequest(MdbListHttpMethod.GET, path, query = query, accessToken = token) }

    suspend fun post(path: String, body: String, scope: MdbListAuthScope): MdbListHttpResponse =
        call(scope) { token -> MdbListHttpRequest(MdbListHttpMethod.POST, path, body = body, accessToken = token) }

    /**
     * The request builder is called again with the new token for the retry; a second 401
     * propagates, and after a refused refresh accessToken itself throws the 401.
     */
    private suspend fun call(scope: MdbListAuthScope, request: (String) -> MdbListHttpRequest): MdbListHttpResponse {
        val token = auth.accessToken(scope)
        return try {
            http.send(request(token))
        } catch (e: MdbListApiException) {
            if (e.status != 401) throw e
            http.send(request(auth.accessToken(scope, forceRefresh = true)))
        }
    }
}
