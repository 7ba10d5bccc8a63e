package com.sysalin.tv.data.repository

// Translating episode numbers between an addon's numbering and another service's (TMDB, Trakt),
// for shows the two split into seasons differently. An episode is matched by its title when that
// title is distinctive and names exactly one episode on the other side, otherwise by its position
// in the whole run.

/** True when both lists have the same seasons with the same number of episodes each. */
fun hasSameSeasonStructure(first: List<EpisodeMappingEntry>, second: List<EpisodeMappingEntry>): Boolean =
    seasonSizes(first) == seasonSizes(second)

/**
 * The other service's episode for the addon's [season]/[episode] (or, when the addon list lacks
 * that pair, the season/episode ending [videoId], as in "tt1:2:3"); [title] is the addon's title
 * when known. Null when the episode cannot be placed.
 */
fun remapEpisodeByTitleOrIndex(
    season: Int,
    episode: Int,
    videoId: String?,
    title: String?,
    addonEpisodes: List<EpisodeMappingEntry>,
    tmdbEpisodes: List<EpisodeMappingEntry>,
): EpisodeMappingEntry? {
    val source = ordered(addonEpisodes)
    var index = source.indexOfFirst { it.season == season && it.episode == episode }
    if (index < 0) {
        val (videoSeason, videoEpisode) = videoId?.let(::trailingSeasonEpisode) ?: (null to null)
        index = source.indexOfFirst { it.season == videoSeason && it.episode == videoEpisode }
    }
    return mapAcross(index, title, source, ordered(tmdbEpisodes))
}

/** The addon's episode for the other service's [season]/[episode]; the reverse of [remapEpisodeByTitleOrIndex]. */
fun reverseRemapEpisodeByTitleOrIndex(
    season: Int,
    episode: Int,
    title: String?,
    addonEpisodes: List<EpisodeMappingEntry>,
    tmdbEpisodes: List<EpisodeMappingEntry>,
): EpisodeMappingEntry? {
    val source = ordered(tmdbEpisodes)
    val index = source.indexOfFirst { it.season == season && it.episode == episode }
    return mapAcross(index, title, source, ordered(addonEpisodes))
}

private fun mapAcross(
    index: Int,
    title: String?,
    source: List<EpisodeMappingEntry>,
    target: List<EpisodeMappingEntry>,
): EpisodeMappingEntry? {
    val key = titleKey(title ?: source.getOrNull(index)?.title)
    if (key != null) {
        val byTitle = target.filter { titleKey(it.title) == key }
        if (byTitle.size == 1) return byTitle.single()
    }
    if (index < 0) return null
    return target.getOrNull(index)
}

private fun ordered(entries: List<EpisodeMappingEntry>): List<EpisodeMappingEntry> =
    entries.filter { it.season > 0 }
        .distinctBy { it.season to it.episode }
        .sortedWith(compareBy({ it.season }, { it.episode }))

private fun seasonSizes(entries: List<EpisodeMappingEntry>): Map<Int, Int> =
    ordered(entries).groupingBy { it.season }.eachCount()

/** Lower-case letters and digits of a title; null for none or a generic "Episode 12". */
private fun titleKey(title: String?): String? {
    val key = title?.lowercase()?.filter { it.isLetterOrDigit() }?.takeIf { it.isNotEmpty() } ?: return null
    return key.takeUnless { GENERIC_TITLE.matches(key) }
}

private fun trailingSeasonEpisode(videoId: String): Pair<Int?, Int?> {
    val parts = videoId.split(':')
    if (parts.size < 3) return null to null
    return parts[parts.size - 2].toIntOrNull() to parts.last().toIntOrNull()
}

private val GENERIC_TITLE = Regex("^(episode|ep|folge|episodio|épisode)?\\d+$")
