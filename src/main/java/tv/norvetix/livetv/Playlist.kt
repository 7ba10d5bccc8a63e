package tv.norvetix.livetv

/**
 * The result of parsing a playlist: the ordered channel list plus the EPG
 * source(s) advertised in the playlist header.
 */
data class Playlist(
    val channels: List<Channel>,
    /** EPG source URLs from the header attributes (comma-split, trimmed, deduped). */
    val epgUrls: List<String>,
    /** Raw header attributes. */
    val attributes: Map<String, String>,
)
