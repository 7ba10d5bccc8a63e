// Stand-in for Supabase Auth (GoTrue) under /auth/v1: a plain sign-in service, not the real one.
// Email/password sign-up and sign-in, refresh-token rotation, the current user and sign-out;
// sessions are HS256 JWTs signed with a key made at start, valid for an hour. Accounts are the
// rows of data/backend.json ("users", passwords kept as SHA-256) plus those signed up since.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD.Response.Status
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.long
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

internal class AuthService(seed: JsonObject) : LocalService {
    class User(val id: String, val email: String, val passwordHash: String, val createdAt: Instant)

    private val users = ConcurrentHashMap<String, User>()
    /** Refresh token to (user id, session id). */
    private val refreshTokens = ConcurrentHashMap<String, Pair<String, String>>()
    private val random = SecureRandom()
    /**
     * The signing key is new at each start, so tokens from an earlier run fail to verify; GoTrue
     * signs with its configured JWT secret.
     */
    private val key = ByteArray(32).also(random::nextBytes)

    init {
        (seed["users"] as? kotlinx.serialization.json.JsonArray)?.forEach { row ->
            val o = row.jsonObject
            // Passwords are compared as unsalted SHA-256 hex, here and in userOf, whereas GoTrue
            // stores bcrypt hashes, so seed rows must give password_sha256 in this form.
            val user = User(o.string("id")!!, o.string("email")!!.lowercase(), o.string("password_sha256")!!, Instant.parse(o.string("created_at")!!))
            users[user.email] = user
        }
    }

    override fun serve(request: HttpRequest) = when ("${request.method} ${request.path}") {
        "POST /signup" -> signUp(request)
        "POST /token" -> when (request.query["grant_type"]) {
            "password" -> signIn(request)
            "refresh_token" -> refresh(request)
            else -> failure(Status.BAD_REQUEST, "unsupported_grant_type", "Unsupported grant type")
        }
        "GET /user" -> userOf(request.bearer)?.let { LocalHttpServer.json(userJson(it)) }
            ?: failure(Status.UNAUTHORIZED, "bad_jwt", "Invalid or expired token")
        "POST /logout" -> logout(request)
        else -> null
    }

    /** The signed-in user a request's bearer token names, while the token's signature and expiry hold. */
    fun userOf(token: String?): User? {
        val claims = token?.let(::verify) ?: return null
        if (claims["exp"]!!.jsonPrimitive.long <= Instant.now().epochSecond) return null
        val id = claims.string("sub") ?: return null
        return users.values.firstOrNull { it.id == id }
    }

    private fun signUp(request: HttpRequest): fi.iki.elonen.NanoHTTPD.Response {
        val body = Json.parseToJsonElement(request.body).jsonObject
        val email = body.string("email")?.trim()?.lowercase().orEmpty()
        val password = body.string("password").orEmpty()
        if (!email.contains('@')) return failure(Status.BAD_REQUEST, "validation_failed", "Unable to validate email address")
        if (password.length < 6) return failure(UNPROCESSABLE, "weak_password", "Password should be at least 6 characters")
        val user = User(UUID.randomUUID().toString(), email, sha256(password), Instant.now())
        if (users.putIfAbsent(email, user) != null) return failure(UNPROCESSABLE, "user_already_exists", "User already registered")
        // Sign-up answers with a session at once, and the account counts as confirmed from
        // creation; GoTrue does this only when email confirmation is off, and otherwise sends a
        // confirmation mail and gives no session.
        return LocalHttpServer.json(session(user, UUID.randomUUID().toString()))
    }

    private fun signIn(request: HttpRequest): fi.iki.elonen.NanoHTTPD.Response {
        val body = Json.parseToJsonElement(request.body).jsonObject
        val user = userOf(body.string("email"), body.string("password").orEmpty())
            ?: return failure(Status.BAD_REQUEST, "invalid_credentials", "Invalid login credentials")
        return LocalHttpServer.json(session(user, UUID.randomUUID().toString()))
    }

    /** The account of [email] when [password] is its password. */
    fun userOf(email: String?, password: String): User? =
        users[email?.trim()?.lowercase()]?.takeIf { it.passwordHash == sha256(password) }

    /** Each refresh token is used once; the session goes on under a new one. */
    private fun refresh(request: HttpRequest): fi.iki.elonen.NanoHTTPD.Response {
        val token = Json.parseToJsonElement(request.body).jsonObject.string("refresh_token")
        // A refresh token works only once here, and reusing a spent one simply fails; GoTrue by
        // default still accepts it within a short reuse interval and, after that, revokes the
        // whole session.
        val (userId, sessionId) = token?.let(refreshTokens::remove)
            ?: return failure(Status.BAD_REQUEST, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
        val user = users.values.firstOrNull { it.id == userId }
            ?: return failure(Status.NOT_FOUND, "user_not_found", "User not found")
        return LocalHttpServer.json(session(user, sessionId))
    }

    /** scope=local (the default) ends this session, global every session of the user, others the rest. */
    private fun logout(request: HttpRequest): fi.iki.elonen.NanoHTTPD.Response {
        val claims = request.bearer?.let(::verify) ?: return failure(Status.UNAUTHORIZED, "bad_jwt", "Invalid token")
        val userId = claims.string("sub")
        val sessionId = claims.string("session_id")
        val scope = request.query["scope"] ?: "local"
        refreshTokens.entries.removeIf { (_, owner) ->
            owner.first == userId && when (scope) {
                "global" -> true
                "others" -> owner.second != sessionId
                else -> owner.second == sessionId
            }
        }
        return fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(Status.NO_CONTENT, null, "")
    }

    /** A new session of [user], as a sign-in answers it. */
    fun session(user: User, sessionId: String = UUID.randomUUID().toString()): JsonObject {
        val now = Instant.now().epochSecond
        val refreshToken = token()
        refreshTokens[refreshToken] = user.id to sessionId
        // The access token carries fewer claims than GoTrue's: there is no app_metadata,
        // user_metadata, aal or amr.
        val claims = buildJsonObject {
            put("sub", user.id)
            put("email", user.email)
            put("aud", "authenticated")
            put("role", "authenticated")
            put("session_id", sessionId)
            put("iat", now)
            put("exp", now + EXPIRES_IN)
        }
        return buildJsonObject {
            put("access_token", sign(claims))
            put("token_type", "bearer")
            put("expires_in", EXPIRES_IN)
            put("refresh_token", refreshToken)
            put("user", userJson(user))
        }
    }

    private fun userJson(user: User) = buildJsonObject {
        put("id", user.id)
        put("aud", "authenticated")
        put("role", "authenticated")
        put("email", user.email)
        put("created_at", user.createdAt.toString())
        put("email_confirmed_at", user.createdAt.toString())
        put("app_metadata", buildJsonObject { put("provider", "email") })
        put("user_metadata", JsonObject(emptyMap()))
    }

    private fun sign(claims: JsonObject): String {
        val header = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val body = b64(claims.toString().toByteArray())
        return "$header.$body.${b64(hmac("$header.$body"))}"
    }

    private fun verify(token: String): JsonObject? {
        val parts = token.split('.')
        if (parts.size != 3 || !MessageDigest.isEqual(b64(hmac("${parts[0]}.${parts[1]}")).toByteArray(), parts[2].toByteArray())) return null
        return runCatching { Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))).jsonObject }.getOrNull()
    }

    private fun hmac(data: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data.toByteArray())

    private fun token(): String = b64(ByteArray(24).also(random::nextBytes))

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun failure(status: fi.iki.elonen.NanoHTTPD.Response.IStatus, code: String, message: String) =
        LocalHttpServer.json(
            buildJsonObject {
                put("code", status.requestStatus)
                put("error_code", code)
                put("msg", message)
                put("error", code)
                put("error_description", message)
            },
            status,
        )

    companion object {
        const val EXPIRES_IN = 3600L

        val UNPROCESSABLE = object : fi.iki.elonen.NanoHTTPD.Response.IStatus {
            override fun getDescription() = "422 Unprocessable Entity"
            override fun getRequestStatus() = 422
        }

        fun sha256(text: String): String =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
