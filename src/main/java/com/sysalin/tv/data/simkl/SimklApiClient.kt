package com.sysalin.tv.data.simkl

import com.sysalin.tv.data.mdblist.await
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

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
    suspend fun execute(request: SimklApiRequest): SimklApiResponse {
        val url = configuration.baseUrl.toHttpUrl().newBuilder()
            .addEncodedPathSegments(request.path.trimStart('/'))
            .apply { request.query.forEach { (name, value) -> addQueryParameter(name, value) } }
            .build()
        val body = request.body?.toRequestBody(JSON)
        val httpRequest = Request.Builder()
            .url(url)
            .header("simkl-api-key", configuration.clientId)
            .header("Accept", "application/json")
            .apply { authStorage.state.value.session?.let { header("Authorization", "Bearer ${it.accessToken}") } }
            .method(
                request.method.name,
                when (request.method) {
                    SimklHttpMethod.GET -> null
                    SimklHttpMethod.POST -> body ?: "{}".toRequestBody(JSON)
                    SimklHttpMethod.DELETE -> body
                },
            )
            .build()
        return client.newCall(httpRequest).await().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw SimklApiException(response.code)
            SimklApiResponse(response.code, text)
        }
    }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
