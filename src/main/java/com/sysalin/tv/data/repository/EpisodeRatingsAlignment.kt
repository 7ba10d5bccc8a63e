package com.sysalin.tv.data.repository

import java.time.LocalDate

/**
 * Maps external episode ratings onto the episodes shown by the addon, which may number seasons
 * differently.
 *
 * When both sources cover the same set of regular seasons, ratings are keyed by (season, episode)
 * directly. Otherwise the regular episodes of both sides are ordered by season and episode, and
 * future-dated episodes are dropped; if both sides then have the same count, the i-th episode of each
 * is treated as the same episode. If the counts differ, episodes are paired by matching air day
 * (allowing one day of difference) when both days hold the same number of episodes.
 *
 * Returns ratings keyed by the addon's (season, episodeNumber); episodes with no match get no entry.
 */
fun alignEpisodeRatings(
    addonEpisodes: List<AddonEpisodeAirDate>,
    externalEpisodes: List<ExternalEpisodeRating>,
    today: Long = LocalDate.now().toEpochDay()
): Map<Pair<Int, Int>, Double> {
    val direct: MutableMap<Pair<Int, Int>, Double> = linkedMapOf()
    for (ext in externalEpisodes) {
        // Unrated entries are left out here but still count in positional matching below.
        val r = ext.rating ?: continue
        direct[ext.season to ext.episode] = r
    }

    val dated = addonEpisodes.mapNotNull { a ->
        val s = a.season?.takeIf { it > 0 } ?: return@mapNotNull null
        val e = a.episode ?: return@mapNotNull null
        DatedEpisode(s, e, parseAirDay(a.released))
    }
        .distinctBy { it.season to it.episode }
        .sortedWith(compareBy({ it.season }, { it.episode }))

    val external = externalEpisodes
        .filter { it.season > 0 }
        .distinctBy { it.season to it.episode }
        .sortedWith(compareBy({ it.season }, { it.episode }))
        .map { DatedEpisode(it.season, it.episode, parseAirDay(it.airDate), it.rating) }

    if (dated.isEmpty() || external.isEmpty()) return direct

    val aSeasons = dated.map { it.season }.toSet()
    // Matching season sets mean the numbering is taken as shared, so ratings stay keyed by number,
    // season 0 included.
    if (aSeasons == external.map { it.season }.toSet()) return direct

    // Match episodes by position in air order, ignoring future-dated episodes on both sides.
    val aliveA = dated.filterNot { it.day != null && it.day > today }
    // Episodes without a parseable date count as aired and keep their place in the order.
    val aliveE = external.filterNot { it.day != null && it.day > today }
    if (aliveA.size == aliveE.size) {
        return buildAlignedRatings(direct, aliveA.zip(aliveE))
    }

    // Counts differ: pair episodes that aired on the same day (or one day apart), as long as both
    // days hold the same number of episodes.
    val aByDate = dated.filter { it.day != null }.groupBy { it.day!! }
    val eByDate = external.filter { it.day != null }.groupBy { it.day!! }
    if (aByDate.isNotEmpty() && eByDate.isNotEmpty()) {
        val pairs = ArrayList<Pair<DatedEpisode, DatedEpisode>>()
        for ((day, aGroup) in aByDate) {
            // The exact day is tried first, then the day before, then the day after. Only the
            // first group found is compared, so a size mismatch there skips this addon day.
            val eGroup = eByDate[day] ?: eByDate[day - 1] ?: eByDate[day + 1] ?: continue
            if (eGroup.size == aGroup.size) pairs.addAll(aGroup.zip(eGroup))
        }
        // Reached even when no day pairs up; the result then holds only season-0 ratings.
        return buildAlignedRatings(direct, pairs)
    }

    return direct
}

/**
 * Builds the aligned rating map: season-0 ratings are kept by number, and each matched external
 * rating is placed on the key of its addon episode.
 */
private fun buildAlignedRatings(
    direct: Map<Pair<Int, Int>, Double>,
    matches: List<Pair<DatedEpisode, DatedEpisode>>
): Map<Pair<Int, Int>, Double> {
    val aligned = LinkedHashMap<Pair<Int, Int>, Double>()
    // Season 0 is never matched by position or day, so its ratings carry over by number.
    for ((k, rating) in direct) if (k.first == 0) aligned[k] = rating
    for ((a, e) in matches) e.rating?.let { aligned[a.season to a.episode] = it }
    return aligned
}

// Parses the leading "YYYY-MM-DD" of an air date to days since epoch.
// Returns null when missing or unparseable.
private fun parseAirDay(value: String?): Long? {
    // take(10) keeps the date part of a timestamp, e.g. "2020-01-05T20:00:00Z" becomes
    // "2020-01-05".
    val s = value?.trim()?.take(10) ?: return null
    if (s.length != 10) return null
    return runCatching { java.time.LocalDate.parse(s).toEpochDay() }.getOrNull()
}
