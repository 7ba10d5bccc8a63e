package com.sysalin.tv.kinohub

/** Хранилище токенов kino.pub; KinoPubApi сохраняет, обновляет и очищает их через него. */
interface KinoPubTokenStore {
    data class Tokens(val access: String, val refresh: String, val expiresAtMs: Long)

    /**
     * Null means logged out. isLoggedIn and call depend on this.
     */
    fun load(): Tokens?
    fun save(tokens: Tokens)
    fun clear()
}
