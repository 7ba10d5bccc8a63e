package com.sysalin.tv.core.network

/**
 * The one setting that points every remote client at another machine: the JVM system property
 * [PROPERTY], e.g. `-Dsysalin.serviceUrl=http://127.0.0.1:8099`. Unset or blank, every client
 * keeps its service's own host. Set, the app backend (Supabase) is that URL itself, and each other
 * service is served under `<url>/<service>/` (see the service names in NetworkModule).
 */
object ServiceEndpoints {
    const val PROPERTY = "sysalin.serviceUrl"

    /** The override without a trailing slash, or null while the setting is unset or blank. */
    fun root(): String? = System.getProperty(PROPERTY)
        ?.trim()
        ?.trimEnd('/')
        ?.takeIf { it.isNotEmpty() }

    /**
     * `<url>/<service>/` while the setting is given, "" otherwise, so that a caller's fallback
     * (the service's own host) applies.
     */
    fun serviceUrl(service: String): String = root()?.let { "$it/$service/" } ?: ""
}
