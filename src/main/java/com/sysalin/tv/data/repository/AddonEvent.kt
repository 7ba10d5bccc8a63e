package com.sysalin.tv.data.repository

/**
 * One addon event. Equality is by value and includes [extra].
 */
internal data class AddonEvent(
    val resource: String,
    val type: String,
    val id: String,
    val extra: List<Pair<String, String>>
)
