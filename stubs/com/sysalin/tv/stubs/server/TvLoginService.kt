// Stand-in for the backend's TV sign-in (the QR flow). The TV calls the RPCs
// start_device_login_session (a new code for its secret nonce) and poll_tv_login_session (through
// RestService), then the function tv-logins-exchange (mounted at /functions/v1) for the session.
// The phone opens the code's web_url, the page under /tv-login: a form whose POST signs in through
// AuthService and approves the code. A code lives ten minutes and hands out one session.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.Response.Status
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

internal class TvLoginService(private val auth: AuthService) : LocalService {
    private class Login(val nonce: String, val expiresAt: Instant) {
        /** The account a phone approved the code for. */
        @Volatile
        var user: AuthService.User? = null
    }

    private val logins = ConcurrentHashMap<String, Login>()

    /** The phone's page at a code's web_url: GET shows the form, POST approves. */
    val page = LocalService { request ->
        when (request.method) {
            "GET" -> form(request.query["code"].orEmpty(), null)
            "POST" -> {
                val fields = formOf(request.body)
                val code = fields["code"].orEmpty()
                if (approve(code, fields["email"].orEmpty(), fields["password"].orEmpty()) != null) {
                    html(Status.OK, "<p>Signed in. The TV goes on by itself.</p>")
                } else {
                    form(code, "Wrong email or password, or the code has expired.")
                }
            }
            else -> null
        }
    }

    /** The RPCs of the flow; null for any other function. */
    fun call(function: String, params: JsonObject, request: HttpRequest): NanoHTTPD.Response? = when (function) {
        "start_device_login_session" -> {
            val nonce = params.string("p_device_nonce") ?: return failure("p_device_nonce is required")
            val code = newCode()
            val expiresAt = Instant.now().plus(LIFETIME_MINUTES, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS)
            logins[code] = Login(nonce, expiresAt)
            LocalHttpServer.json(
                buildJsonObject {
                    put("code", code)
                    put("web_url", "${request.origin}/tv-login?code=$code")
                    put("expires_at", expiresAt.toString())
                    put("poll_interval_seconds", POLL_INTERVAL_SECONDS)
                },
            )
        }
        "poll_tv_login_session" -> {
            val login = logins[params.string("p_code")]?.takeIf { it.nonce == params.string("p_device_nonce") }
            val status = when {
                login == null || login.expiresAt <= Instant.now() -> "expired"
                login.user != null -> "approved"
                else -> "pending"
            }
            LocalHttpServer.json(buildJsonObject { put("status", status) })
        }
        else -> null
    }

    /** /functions/v1: tv-logins-exchange hands the approving account's session to the TV, once. */
    override fun serve(request: HttpRequest): NanoHTTPD.Response? {
        if ("${request.method} ${request.path}" != "POST /tv-logins-exchange") return null
        val body = Json.parseToJsonElement(request.body).jsonObject
        val code = body.string("code").orEmpty()
        val login = logins[code]?.takeIf { it.nonce == body.string("device_nonce") && it.expiresAt > Instant.now() }
        val user = login?.user ?: return failure("No approved sign-in for this code")
        if (!logins.remove(code, login)) return failure("No approved sign-in for this code")
        return LocalHttpServer.json(auth.session(user))
    }

    /** Approves the pending [code] for the account [email]/[password], as the page does; gives its user id. */
    fun approve(code: String, email: String, password: String): String? {
        val login = logins[code.trim().uppercase()]?.takeIf { it.user == null && it.expiresAt > Instant.now() } ?: return null
        val user = auth.userOf(email, password) ?: return null
        login.user = user
        return user.id
    }

    /** The codes that wait for a phone. */
    fun pendingCodes(): List<String> =
        logins.filterValues { it.user == null && it.expiresAt > Instant.now() }.keys.toList()

    private fun newCode(): String {
        while (true) {
            val code = readableCode(CODE_LENGTH)
            if (!logins.containsKey(code)) return code
        }
    }

    private fun form(code: String, error: String?): NanoHTTPD.Response = html(
        if (error == null) Status.OK else Status.BAD_REQUEST,
        """
        <h1>Sign in on your TV</h1>
        ${error?.let { "<p>$it</p>" }.orEmpty()}
        <form method="post">
          <input type="hidden" name="code" value="${code.filter { it in READABLE_CODE_LETTERS }}">
          <p>Code ${code.filter { it in READABLE_CODE_LETTERS }}</p>
          <p><input type="email" name="email" placeholder="Email"></p>
          <p><input type="password" name="password" placeholder="Password"></p>
          <p><button type="submit">Sign in</button></p>
        </form>
        """.trimIndent(),
    )

    private fun html(status: NanoHTTPD.Response.IStatus, body: String) =
        NanoHTTPD.newFixedLengthResponse(status, "text/html; charset=utf-8", "<!doctype html><html><body>$body</body></html>")

    private fun failure(message: String) =
        LocalHttpServer.json(buildJsonObject { put("error", message) }, Status.BAD_REQUEST)

    private companion object {
        const val LIFETIME_MINUTES = 10L
        const val POLL_INTERVAL_SECONDS = 2
        const val CODE_LENGTH = 8
    }
}
