package com.sysalin.tv.data.mdblist

import com.sysalin.tv.core.network.ServiceEndpoints
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * The MDBList account API: [clientId] identifies the app in sign-in, [appVersion] goes into the
 * User-Agent, and every call goes to [baseUrl].
 */
class MdbListConfiguration(
    val clientId: String,
    val appVersion: String,
    val baseUrl: String = defaultBaseUrl(),
) {
    companion object {
        const val DEFAULT_BASE_URL = "https://api.mdblist.com/"

        /** The setting's "mdblist" service while it is given, else MDBList's own host. */
        fun defaultBaseUrl(): String =
            ServiceEndpoints.serviceUrl("mdblist").ifBlank { DEFAULT_BASE_URL }
    }
}

enum class MdbListHttpMethod { GET, POST, DELETE }

class MdbListHttpRequest(
    val method: MdbListHttpMethod,
    /** Relative to the configured base, e.g. "/sync/watched". */
    val path: String,
    val body: String? = null,
    val query: Map<String, String> = emptyMap(),
    val accessToken: String? = null,
)

class MdbListHttpResponse(
    val status: Int,
    val body: String,
)

/** Sends one request and gives back whatever status the server answered. */
interface MdbListEngine {
    suspend fun execute(request: MdbListHttpRequest): MdbListHttpResponse
}

class OkHttpMdbListEngine(
    private val client: OkHttpClient,
    private val configuration: MdbListConfiguration,
) : MdbListEngine {
    override suspend fun execute(request: MdbListHttpRequest): MdbListHttpResponse =
        client.callJsonApi(
            configuration.baseUrl, request.method.name, request.path, request.body, request.query,
            "User-Agent" to "Sysalin/${configuration.appVersion}", request.accessToken,
        ).use { response -> MdbListHttpResponse(response.code, response.body?.string().orEmpty()) }
}

private val JSON = "application/json; charset=utf-8".toMediaType()

/**
 * Sends a JSON call ("GET", "POST" or "DELETE") to [path] below [baseUrl] with [query]: the
 * service's own [clientHeader], Accept JSON and, when given, the bearer [accessToken]. A POST
 * without a body sends `{}`. Shared by the MDBList and Simkl clients.
 */
internal suspend fun OkHttpClient.callJsonApi(
    baseUrl: String,
    method: String,
    path: String,
    body: String?,
    query: Map<String, String>,
    clientHeader: Pair<String, String>,
    accessToken: String?,
): Response {
    val url = baseUrl.toHttpUrl().newBuilder()
        .addEncodedPathSegments(path.trimStart('/'))
        .apply { query.forEach { (name, value) -> addQueryParameter(name, value) } }
        .build()
    val requestBody = body?.toRequestBody(JSON)
    val httpRequest = Request.Builder()
        .url(url)
        .header(clientHeader.first, clientHeader.second)
        .header("Accept", "application/json")
        .apply { accessToken?.let { header("Authorization", "Bearer $it") } }
        .method(
            method,
            when (method) {
                "GET" -> null
                "POST" -> requestBody ?: "{}".toRequestBody(JSON)
                else -> requestBody
            },
        )
        .build()
    return newCall(httpRequest).await()
}

/** Runs requests through the engine; an error status becomes [MdbListApiException]. */
class MdbListHttpClient(private val engine: MdbListEngine) {
    suspend fun send(request: MdbListHttpRequest): MdbListHttpResponse {
        val response = engine.execute(request)
        if (response.status !in 200..299) {
            throw MdbListApiException(response.status, errorMessage(response))
        }
        return response
    }

    private fun errorMessage(response: MdbListHttpResponse): String? = runCatching {
        val element = objectValue(response.body.mdbListResponseElement())
        element.text("error") ?: element.text("message")
    }.getOrNull()
}

internal suspend fun Call.await(): Response = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { runCatching { cancel() } }
    enqueue(object : Callback {
        override fun onResponse(call: Call, response: Response) {
            continuation.resume(response) { _, value, _ -> runCatching { value.close() } }
        }

        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWithException(e)
        }
    })
}
