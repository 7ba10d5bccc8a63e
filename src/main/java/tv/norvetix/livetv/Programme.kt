package tv.norvetix.livetv

/**
 * One programme (a single guide entry) on a channel's timeline. Times are UTC
 * epoch **seconds**.
 */
data class Programme(
    /** Id of the channel this programme airs on. */
    val channelId: String,
    val startUtc: Long,
    val stopUtc: Long,
    val title: String,
    val description: String? = null,
    val category: String? = null,
    val icon: String? = null,
) {
    /** Duration in seconds (stop minus start). */
    val durationSec: Long get() = stopUtc - startUtc
}
