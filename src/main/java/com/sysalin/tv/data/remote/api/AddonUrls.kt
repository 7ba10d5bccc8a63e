package com.sysalin.tv.data.remote.api

import java.net.URLEncoder

/**
 * The addon's base url without a trailing "/manifest.json" or slash; a query string (addon
 * configuration) is kept apart so resource paths go before it.
 */
private fun splitAddonBase(baseUrl: String): Pair<String, String> {
    val trimmed = baseUrl.trim()
    val queryStart = trimmed.indexOf('?')
    val path = if (queryStart >= 0) trimmed.substring(0, queryStart) else trimmed
    val query = if (queryStart >= 0) trimmed.substring(queryStart) else ""
    return path.removeSuffix("/manifest.json").trimEnd('/') to query
}

/** The manifest url of an addon installed from [baseUrl]. */
fun addonManifestUrl(baseUrl: String): String {
    val (path, query) = splitAddonBase(baseUrl)
    return "$path/manifest.json$query"
}

/**
 * `{base}/{resource}/{type}/{id}[/{extra}].json`: type and id are path-encoded, extras are
 * `name=value` pairs joined by `&` in the given order, each value form-encoded as Stremio expects.
 */
fun addonResourceUrl(
    baseUrl: String,
    resource: String,
    type: String,
    id: String,
    extra: Map<String, String> = emptyMap(),
): String {
    val (path, query) = splitAddonBase(baseUrl)
    val extraSegment = extra.entries
        .filter { it.value.isNotEmpty() }
        .joinToString("&") { (name, value) -> "${encodeAddonSegment(name)}=${encodeAddonSegment(value)}" }
    return buildString {
        append(path).append('/').append(resource)
        append('/').append(encodeAddonSegment(type))
        append('/').append(encodeAddonSegment(id))
        if (extraSegment.isNotEmpty()) append('/').append(extraSegment)
        append(".json")
        append(query)
    }
}

private fun encodeAddonSegment(value: String): String =
    URLEncoder.encode(value, Charsets.UTF_8.name()).replace("+", "%20")
