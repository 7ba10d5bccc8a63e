package com.sysalin.tv.core.debrid

import android.util.Log
import com.sysalin.tv.domain.model.StreamClientResolve

private const val TAG = "DebridFileSelection"

private val DEBRID_VIDEO_EXTENSIONS = setOf(
    "mkv", "mp4", "m4v", "avi", "mov", "wmv", "webm", "ts", "m2ts", "mts", "mpg", "mpeg", "flv",
)

/** True when the name ends in a video container extension, in any case. */
fun String.hasDebridVideoExtension(): Boolean =
    substringAfterLast('.', missingDelimiterValue = "").lowercase() in DEBRID_VIDEO_EXTENSIONS

// "S01E02", "s1.e2", "S01 - E02"
private val SEASON_EPISODE_PATTERN = Regex("""(?i)(?<![a-z0-9])s(\d{1,3})[ ._-]*e(\d{1,4})(?!\d)""")

// "1x02"
private val CROSS_PATTERN = Regex("""(?i)(?<![a-z0-9])(\d{1,2})x(\d{1,3})(?!\d)""")

/** The (season, episode) pairs a file path names, in order of appearance. */
private fun episodeMarkers(path: String): List<Pair<Int, Int>> =
    (SEASON_EPISODE_PATTERN.findAll(path) + CROSS_PATTERN.findAll(path))
        .mapNotNull { match ->
            val season = match.groupValues[1].toIntOrNull() ?: return@mapNotNull null
            val episode = match.groupValues[2].toIntOrNull() ?: return@mapNotNull null
            season to episode
        }
        .toList()

private fun String.lastSegment(): String = trimEnd('/').substringAfterLast('/')

/**
 * Picks the file of a debrid torrent that plays [resolve]: only files [getAccept] lets through
 * are considered. The addon's own file name wins when one matches; for an episode, the largest
 * file that names that season and episode; otherwise (or when no file names any episode, as in a
 * single-episode torrent) the largest file. A season pack without the wanted episode gives null.
 */
fun <T> selectDebridFile(
    files: List<T>,
    resolve: StreamClientResolve,
    season: Int?,
    episode: Int?,
    getDebugPath: (T) -> String,
    getAccept: (T) -> Boolean,
    getSize: (T) -> Long,
): T? {
    val candidates = files.filter(getAccept)
    if (candidates.isEmpty()) {
        Log.d(TAG, "no playable file among ${files.size}")
        return null
    }

    val wantedNames = listOfNotNull(resolve.filename, resolve.stream?.raw?.filename)
        .map { it.lastSegment().trim() }
        .filter { it.isNotBlank() }
    if (wantedNames.isNotEmpty()) {
        candidates.firstOrNull { file ->
            val name = getDebugPath(file).lastSegment()
            wantedNames.any { it.equals(name, ignoreCase = true) }
        }?.let { file ->
            Log.d(TAG, "picked by name: ${getDebugPath(file)}")
            return file
        }
    }

    val targetEpisode = episode ?: resolve.episode
    val targetSeason = season ?: resolve.season
    if (targetEpisode != null) {
        val markers = candidates.associateWith { episodeMarkers(getDebugPath(it)) }
        val matching = candidates.filter { file ->
            markers.getValue(file).any { (s, e) ->
                e == targetEpisode && (targetSeason == null || s == targetSeason)
            }
        }
        if (matching.isNotEmpty()) {
            val picked = matching.maxBy(getSize)
            Log.d(TAG, "picked S${targetSeason}E$targetEpisode: ${getDebugPath(picked)}")
            return picked
        }
        if (markers.values.any { it.isNotEmpty() }) {
            Log.d(TAG, "no file for S${targetSeason}E$targetEpisode among ${candidates.size}")
            return null
        }
    }

    val largest = candidates.maxBy(getSize)
    Log.d(TAG, "picked largest: ${getDebugPath(largest)}")
    return largest
}
