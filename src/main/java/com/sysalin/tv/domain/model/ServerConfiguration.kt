package com.sysalin.tv.domain.model

/**
 * The backend (Supabase) the app uses: its base URL, public anon key and what it offers. The
 * defaults are the app's own backend.
 */
data class ServerConfiguration(
    val backendUrl: String = DEFAULT_BACKEND_URL,
    val anonKey: String = DEFAULT_ANON_KEY,
    val capabilities: ServerCapabilities = ServerCapabilities(),
) {
    /** True for a server the user connected instead of the app's own. */
    fun isCustom(): Boolean = backendUrl != DEFAULT_BACKEND_URL

    companion object {
        const val DEFAULT_BACKEND_URL = ""
        const val DEFAULT_ANON_KEY = ""
    }
}

/** Features a backend offers beyond sign-in and sync. */
data class ServerCapabilities(
    val watchParty: Boolean = true,
)
