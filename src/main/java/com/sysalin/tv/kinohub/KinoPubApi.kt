/*
 * Signs a TV device in to kino.pub through the OAuth device flow, keeps its tokens in the store
 * and makes authorized JSON requests to the API. The flow is: call startDeviceLogin, show the user
 * the code, then call pollDeviceLogin every intervalMs until it returns Done or Failed. Done means
 * saveTokens has already saved the tokens. Every request passes through call: it loads the tokens,
 * refreshes them when needed, then send goes through firstReachable to execute. Only network
 * failures move on to the next mirror. An HTTP error is raised as ApiException right away.
 */
package com.sysalin.tv.kinohub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * HTTP-клиент kino.pub: device-вход, сохранение и обновление токенов через [store].
 * `now` — источник текущего времени. `baseUrls` — список зеркал API, вызовы
 * перебирают их по порядку (см. firstReachable).
 */
class KinoPubApi(
    private val baseUrls: List<String>,
    private val clientId: String,
    private val clientSecret: String,
    private val store: KinoPubTokenStore,
    private val http: OkHttpClient,
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    // Only checks that both credentials are non-blank; oauth sends them as given either way.
    val hasClient: Boolean get() = clientId.isNotBlank() && clientSecret.isNotBlank()
    // Checks only that tokens are present, not whether they have expired; a rejected refresh
    // clears them.
    fun isLoggedIn(): Boolean = store.load() != null

    data class DeviceCode(
        val code: String,
        val userCode: String,
        val verificationUri: String,
        val expiresAtMs: Long,
        val intervalMs: Long,
    )

    sealed interface Poll {
        data object Pending : Poll
        data object Done : Poll
        data class Failed(val error: String) : Poll
    }

    /** Device-flow (TV-подтверждение): POST grant_type=device_code → код для ввода пользователем. */
    fun startDeviceLogin(): DeviceCode {
        val d = oauth(
            "/oauth2/device",
            mapOf("grant_type" to "device_code"),
        )
        // The defaults are 300 s to expire and 5 s between polls, so expires_in=600 gives
        // expiresAtMs = now + 600000.
        val expiresIn = d["expires_in"]?.asLong ?: 300L
        return DeviceCode(
            code = d["code"].asString,
            userCode = d["user_code"].asString,
            verificationUri = d["verification_uri"]?.asString ?: "https://kino.pub/device",
            expiresAtMs = now() + expiresIn * 1000,
            intervalMs = (d["interval"]?.asLong ?: 5L) * 1000,
        )
    }

    /** Однократный опрос подтверждения; успех — токены уже сохранены. */
    fun pollDeviceLogin(device: DeviceCode): Poll {
        // Once the deadline has passed, no request is made.
        if (now() > device.expiresAtMs) return Poll.Failed("expired")
        return try {
            saveTokens(
                oauth(
                    "/oauth2/device",
                    mapOf("grant_type" to "device_token", "code" to device.code),
                ),
            )
            Poll.Done
        } catch (e: ApiException) {
            // slow_down is treated like authorization_pending, and intervalMs stays the same. With
            // no error field the result reads like "http_503".
            when (e.error) {
                "authorization_pending", "slow_down" -> Poll.Pending
                else -> Poll.Failed(e.error ?: "http_${e.status}")
            }
        }
    }

    fun logout() = store.clear()

    /** GET с Bearer; за 60с до истечения обновляет токен сам, на 401 — один ретрай. */
    fun get(path: String, params: Map<String, String> = emptyMap()): JsonObject =
        call("GET", path, params, null, retry = true)

    fun post(path: String, form: Map<String, String>): JsonObject =
        call("POST", path, emptyMap(), form, retry = true)

    private fun call(
        method: String,
        path: String,
        params: Map<String, String>,
        form: Map<String, String>?,
        retry: Boolean,
    ): JsonObject {
        // This is thrown before the try block, so having no tokens never leads to a retry.
        var tokens = store.load() ?: throw ApiException(401, "not_logged_in")
        // Refreshes ahead of time if the token expires within 60 s. With expiresAtMs = now +
        // 30000, refresh runs first.
        if (tokens.expiresAtMs < now() + 60_000) tokens = refresh(tokens)
        return try {
            send(method, path, params, form, tokens.access)
        } catch (e: ApiException) {
            if (e.status == 401 && retry) {
                // The return value is not used; the recursive call below reloads the fresh tokens
                // from the store, and retry=false limits this to a single repeat.
                refresh(tokens)
                call(method, path, params, form, retry = false)
            } else {
                throw e
            }
        }
    }

    // A 400 or 401 clears the store and the error is rethrown. A 5xx or a network error leaves the
    // saved tokens as they are.
    private fun refresh(tokens: KinoPubTokenStore.Tokens): KinoPubTokenStore.Tokens {
        val body = try {
            oauth(
                "/oauth2/token",
                mapOf("grant_type" to "refresh_token", "refresh_token" to tokens.refresh),
            )
        } catch (e: ApiException) {
            // Рефреш-токен отклонён (400/401) — чистим store, чтобы isLoggedIn() стал false.
            // Прочие ошибки сохранённые токены не трогают.
            if (e.status in 400..401) store.clear()
            throw e
        }
        return saveTokens(body)
    }

    // Both access_token and refresh_token are read from the response. With no expires_in, 3600 s
    // is assumed, which is now + 3600000 ms.
    private fun saveTokens(body: JsonObject): KinoPubTokenStore.Tokens {
        val t = KinoPubTokenStore.Tokens(
            access = body["access_token"].asString,
            refresh = body["refresh_token"].asString,
            expiresAtMs = now() + (body["expires_in"]?.asLong ?: 3600L) * 1000,
        )
        store.save(t)
        return t
    }

    private fun oauth(path: String, fields: Map<String, String>): JsonObject {
        val form = FormBody.Builder().apply {
            fields.forEach { (k, v) -> add(k, v) }
            // The client credentials are added after the caller's fields on every OAuth request.
            add("client_id", clientId)
            add("client_secret", clientSecret)
        }.build()
        // The same form body is sent again to each mirror that is tried.
        return firstReachable { base ->
            execute(Request.Builder().url(base + path).post(form))
        }
    }

    private fun send(
        method: String,
        path: String,
        params: Map<String, String>,
        form: Map<String, String>?,
        access: String,
    ): JsonObject = firstReachable { base ->
        val url = (base + path).toHttpUrl().newBuilder().apply {
            // HttpUrl encodes the parameters as query strings; GET is the only method that uses
            // them here.
            params.forEach { (k, v) -> addQueryParameter(k, v) }
        }.build()
        val req = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $access")
            .header("Accept", "application/json")
        // Any method other than "POST" stays a GET. A null form is sent as an empty body.
        if (method == "POST") {
            req.post(
                FormBody.Builder().apply {
                    (form ?: emptyMap()).forEach { (k, v) -> add(k, v) }
                }.build(),
            )
        }
        execute(req)
    }

    /** Тело разбираем как JSON и для ошибочных кодов; не-JSON даёт пустой объект. */
    private fun execute(builder: Request.Builder): JsonObject {
        // User-Agent is set here, so every request carries it; use closes the response.
        http.newCall(builder.header("User-Agent", USER_AGENT).build()).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            // A body that is not JSON, or not a JSON object, becomes an empty object, so error is
            // then null.
            val json = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull()
                ?: JsonObject()
            // error is kept only when it is a primitive; an object or array becomes null.
            if (!resp.isSuccessful) throw ApiException(resp.code, json["error"]?.takeIf { it.isJsonPrimitive }?.asString)
            return json
        }
    }

    /**
     * Пробуем зеркала по порядку и возвращаем первый успешный результат.
     * [ApiException] пробрасывается сразу (сервер ответил — зеркало живо, это не
     * сбой транспорта); ретраим ТОЛЬКО сбои сети (обрыв/таймаут/DNS) с
     * последующим зеркалом. Все упали — бросаем последнюю сетевую ошибку.
     */
    private fun firstReachable(block: (base: String) -> JsonObject): JsonObject {
        var lastError: IOException? = null
        for (base in baseUrls) {
            try {
                // trimEnd('/') keeps base + path from producing a double slash.
                return block(base.trimEnd('/'))
            } catch (e: ApiException) {
                // ApiException is an IOException, so this clause must come before the IOException
                // one or HTTP errors would move on to the next mirror.
                throw e
            } catch (e: IOException) {
                lastError = e
            }
        }
        // With an empty baseUrls list there was no error to keep, so a message saying there are no
        // addresses is thrown.
        throw lastError ?: IOException("KinoPub: нет адресов API")
    }

    class ApiException(val status: Int, val error: String?) :
        IOException("KinoPub HTTP $status ${error ?: ""}")

    companion object {
        const val USER_AGENT = "KinoHub/1.0 (Android TV)"

        /** Зеркала API по умолчанию. */
        val DEFAULT_BASE_URLS: List<String> = listOf(
            "https://api.service-kp.com",
            "https://api.srvkp.com",
        )
    }
}
