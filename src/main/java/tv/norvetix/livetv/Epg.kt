/*
 * Guide data is kept as two flat lists: channels and programmes.
 */
package tv.norvetix.livetv

data class Epg(
    val channels: List<EpgChannel>,
    val programmes: List<Programme>,
)
