package com.sysalin.tv.core.streams

import com.sysalin.tv.domain.model.Addon

/**
 * Whether [addon] serves [resource] for an item of [type] with [id], as a Stremio manifest
 * declares it: a resource given without its own types or id prefixes takes the addon's; no id
 * prefixes means any id.
 */
fun supportsResource(addon: Addon, resource: String, type: String, id: String): Boolean {
    val wantedType = type.trim()
    return addon.resources.any { declared ->
        if (declared.name != resource) return@any false
        val types = declared.types ?: (addon.types + addon.rawTypes)
        val prefixes = declared.idPrefixes ?: addon.idPrefixes
        types.any { it.trim().equals(wantedType, ignoreCase = true) } &&
            (prefixes.isEmpty() || prefixes.any { id.startsWith(it) })
    }
}

/** Whether [addon] serves streams for an item of [type] with [id]. */
fun supportsStreamResource(addon: Addon, type: String, id: String): Boolean =
    supportsResource(addon, "stream", type, id)
