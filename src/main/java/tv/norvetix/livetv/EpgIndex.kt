package tv.norvetix.livetv

/**
 * EpgIndex — per-channel lookups backing the electronic programme guide:
 * "what's on now", "next programme", and day-grid slices.
 *
 * Programmes are grouped by `channelId` in feed order, and lookups do a
 * linear scan over a channel's list. A requested id is first mapped through
 * [aliases]; ids without an alias are matched directly.
 */
class EpgIndex(epg: Epg, private val aliases: Map<String, String> = emptyMap()) {

    // channelId -> programmes in feed order
    private val byChannel: Map<String, List<Programme>> =
        epg.programmes.groupBy { it.channelId }

    /** The alias target for [channelId], or the id itself. */
    private fun key(channelId: String): String = aliases[channelId] ?: channelId

    /** All programmes for a channel, in feed order. */
    fun programmes(channelId: String): List<Programme> =
        byChannel[key(channelId)] ?: emptyList()

    /** The programme airing at [atUtc] (epoch seconds), or null. */
    fun nowPlaying(channelId: String, atUtc: Long): Programme? =
        programmes(channelId).lastOrNull { it.startUtc <= atUtc && atUtc < it.stopUtc }

    /** The next programme starting strictly after [atUtc], or null. */
    fun next(channelId: String, atUtc: Long): Programme? =
        programmes(channelId).firstOrNull { it.startUtc > atUtc }

    /** Programmes overlapping the window `[fromUtc, toUtc)`. */
    fun between(channelId: String, fromUtc: Long, toUtc: Long): List<Programme> =
        programmes(channelId).filter { it.stopUtc > fromUtc && it.startUtc < toUtc }
}
