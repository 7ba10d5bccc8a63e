package com.sysalin.tv.core.debrid

import com.sysalin.tv.domain.model.DebridSettings

/** The debrid services the app resolves torrents through itself, with the ids streams carry. */
enum class DebridService(val id: String) {
    TORBOX("torbox"),
    REAL_DEBRID("realdebrid"),
    PREMIUMIZE("premiumize"),
    ;

    /** The profile's api key for this service, blank when none is set. */
    fun apiKey(settings: DebridSettings): String = when (this) {
        TORBOX -> settings.torboxApiKey
        REAL_DEBRID -> settings.realDebridApiKey
        PREMIUMIZE -> settings.premiumizeApiKey
    }.trim()

    companion object {
        /** Parses a service name as addons spell it ("torbox", "real-debrid", "rd", "pm", ...). */
        fun fromId(value: String?): DebridService? =
            when (value?.trim()?.lowercase()?.replace("-", "")?.replace("_", "")?.replace(" ", "")) {
                "torbox", "tb" -> TORBOX
                "realdebrid", "rd" -> REAL_DEBRID
                "premiumize", "pm" -> PREMIUMIZE
                else -> null
            }
    }
}

/** The magnet a debrid service is given for [infoHash]: the addon's own, else one built here. */
internal fun debridMagnet(infoHash: String, magnetUri: String?, name: String?, sources: List<String>?): String {
    magnetUri?.takeIf { it.startsWith("magnet:", ignoreCase = true) }?.let { return it }
    return buildString {
        append("magnet:?xt=urn:btih:").append(infoHash)
        name?.takeIf { it.isNotBlank() }?.let { append("&dn=").append(java.net.URLEncoder.encode(it, "UTF-8")) }
        sources.orEmpty()
            .filter { it.startsWith("tracker:") }
            .forEach { append("&tr=").append(java.net.URLEncoder.encode(it.removePrefix("tracker:"), "UTF-8")) }
    }
}
