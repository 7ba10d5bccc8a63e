package com.sysalin.tv.core.sync

import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.domain.model.AuthState
import io.github.jan.supabase.postgrest.Postgrest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import timber.log.Timber

/** Shared by the sync services: unknown keys from newer servers are skipped. */
internal val syncJson: Json = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    encodeDefaults = true
}

/** Thrown by a pull while no account is signed in; a push just does nothing then. */
class NotSignedInException : IllegalStateException("No signed-in account")

internal fun AuthManager.hasFullAccount(): Boolean = authState.value is AuthState.FullAccount

/** [block] as a Result; cancellation is never swallowed. */
internal suspend fun <T> syncResult(block: suspend () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

/** Runs background pushes one at a time: a newer push cancels the running one; failures are logged. */
internal class LatestPush(private val tag: String, private val failure: String) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null

    @Synchronized
    fun launch(push: suspend () -> Result<Unit>) {
        job?.cancel()
        job = scope.launch { push().onFailure { Timber.tag(tag).w(it, failure) } }
    }
}

/**
 * Calls a sync RPC of the backend for one profile. The values travel as named JSON parameters
 * (`p_profile_id`, `p_client_id`, ...), never inside the query. Returns the raw response body.
 */
internal suspend fun Postgrest.syncRpc(
    function: String,
    profileId: Int?,
    clientId: String?,
    extra: JsonObjectBuilder.() -> Unit = {},
): String {
    val params: JsonObject = buildJsonObject {
        profileId?.let { put("p_profile_id", it) }
        clientId?.let { put("p_client_id", it) }
        extra()
    }
    return rpc(function, params).data
}

/** Pulls [function] for one profile, decoded with [serializer]; an empty body or `null` gives null. */
internal suspend fun <T> Postgrest.syncPull(function: String, profileId: Int?, serializer: KSerializer<T>): T? {
    val body = syncRpc(function, profileId, null)
    return if (body.isBlank() || body.trim() == "null") null else syncJson.decodeFromString(serializer, body)
}

/** The body as JSON; an empty body or `null` gives [JsonNull]. */
internal fun parseSyncBody(body: String): JsonElement =
    if (body.isBlank()) JsonNull else syncJson.parseToJsonElement(body)
