package com.sysalin.tv.core.streams

import kotlinx.serialization.Serializable

/**
 * The stream badge filters the profile imported: each import is a set of named regex filters;
 * a stream whose texts match a filter's pattern gets that filter's badge.
 */
@Serializable
data class StreamBadgeRules(
    val imports: List<StreamBadgeImport> = emptyList(),
) {
    val hasImport: Boolean
        get() = imports.isNotEmpty()

    /** The same rules with names, patterns and ids trimmed, and blank colours and styles dropped. */
    fun normalized(): StreamBadgeRules = copy(imports = imports.map { it.normalized() })
}

/** One imported set of badge filters, switched on or off as a whole. */
@Serializable
data class StreamBadgeImport(
    val isActive: Boolean = true,
    val filters: List<StreamBadgeFilter> = emptyList(),
) {
    fun normalized(): StreamBadgeImport = copy(filters = filters.map { it.normalized() })
}

/**
 * One badge filter: streams matching [pattern] get the badge [name] drawn with [imageURL] or as a
 * tag. Filters sharing a [groupId] compete in the player: a playback match in the group wins.
 */
@Serializable
data class StreamBadgeFilter(
    val isEnabled: Boolean = true,
    val name: String = "",
    val pattern: String = "",
    val imageURL: String = "",
    val tagColor: String? = null,
    val tagStyle: String? = null,
    val textColor: String? = null,
    val borderColor: String? = null,
    val groupId: String = "",
) {
    fun normalized(): StreamBadgeFilter = copy(
        name = name.trim(),
        pattern = pattern.trim(),
        imageURL = imageURL.trim(),
        tagColor = tagColor?.trim()?.ifBlank { null },
        tagStyle = tagStyle?.trim()?.ifBlank { null },
        textColor = textColor?.trim()?.ifBlank { null },
        borderColor = borderColor?.trim()?.ifBlank { null },
        groupId = groupId.trim(),
    )
}
