package com.sysalin.tv.data.simkl

import com.sysalin.tv.data.mdblist.callJsonApi
import okhttp3.OkHttpClient

/** Where the Simkl API is ([baseUrl]) and the app's client id there. */
class SimklApiConfiguration(
    val baseUrl: String,
    val clientId: String,
)

enum class SimklHttpMethod { GET, POST, DELETE }

class SimklApiRequest(
    val method: SimklHttpMethod,
    /** Relative to the base, e.g. "/sync/playback/12". */
    val path: String,
    val body: String? = null,
    val query: Map<String, String> = emptyMap(),
)

class SimklApiResponse(val status: Int, val body: String)

/** A Simkl call answered with an error status. */
class SimklApiException(val status: Int) : Exception("Simkl request failed: HTTP $status")

/**
 * Calls the Simkl API with the app's client id and, while the active profile is signed in, its
 * token. An error status throws [SimklApiException].
 */
class SimklApiClient(
    private val client: OkHttpClient,
    private val configuration: SimklApiConfiguration,
    private val authStorage: SimklAuthStorage,
) {
    suspend fun execute(request: SimklApiRequest): SimklApiResponse =
        client.callJsonApi(
            configuration.baseUrl, request.method.name, request.path, request.body, request.query,
            "simkl-api-key" to configuration.clientId, authStorage.state.value.session?.accessToken,
        ).use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw SimklApiException(response.code)
            SimklApiResponse(response.code, text)
        }
}
