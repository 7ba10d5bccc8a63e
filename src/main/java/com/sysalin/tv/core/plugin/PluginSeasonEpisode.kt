package com.sysalin.tv.core.plugin

/**
 * The season and episode a scraper plugin is asked for: the given ones, else those an episode id
 * carries after the title id: "tt123:1:2" and "tmdb:456:1:2" give season 1, episode 2;
 * "kitsu:789:5" gives episode 5 and no season. Either may stay null, e.g. for a movie.
 */
fun resolvePluginSeasonEpisode(videoId: String, season: Int?, episode: Int?): Pair<Int?, Int?> {
    if (season != null && episode != null) return season to episode
    val parts = videoId.trim().split(':')
    // An IMDb id is one part; any other id is "<scheme>:<id>".
    val numbers = parts.drop(if (parts.first().startsWith("tt")) 1 else 2).map { it.toIntOrNull() }
    val (idSeason, idEpisode) = when (numbers.size) {
        1 -> null to numbers[0]
        2 -> numbers[0] to numbers[1]
        else -> null to null
    }
    return (season ?: idSeason) to (episode ?: idEpisode)
}
