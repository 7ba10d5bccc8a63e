package com.sysalin.tv.data.repository

/**
 * A segment the player can skip, in seconds from the start of the video. [type] is the source's
 * own name for it ("op", "ed", "mixed-op", "intro", "outro", "recap", ...); [provider] names the
 * source ("introdb", "aniskip", "animeskip", "chapters").
 */
data class SkipInterval(
    val startTime: Double,
    val endTime: Double,
    val type: String,
    val provider: String,
)

/**
 * The category a segment type belongs to: "intro", "outro" or "recap" (the values
 * AutoSkipSegmentType stores), or null for a type that is none of them. Case and surrounding
 * blanks are ignored.
 */
fun segmentCategory(type: String): String? = when (type.trim().lowercase()) {
    "op", "opening", "intro", "mixed-op" -> "intro"
    "ed", "ending", "outro", "credits", "mixed-ed", "movie-credits" -> "outro"
    "recap" -> "recap"
    else -> null
}

/**
 * Merges the intervals of several sources, the first source given ranking highest: each category
 * comes whole from the first source that has it, so a lower source adds nothing to a category
 * already taken. Intervals with no category are kept from every source. Ordered by start time.
 */
internal fun mergeByPriority(vararg sources: List<SkipInterval>): List<SkipInterval> {
    val taken = mutableSetOf<String>()
    val merged = mutableListOf<SkipInterval>()
    for (source in sources) {
        source.filterTo(merged) { interval ->
            val category = segmentCategory(interval.type)
            category == null || category !in taken
        }
        source.mapNotNullTo(taken) { segmentCategory(it.type) }
    }
    return merged.sortedBy { it.startTime }
}
