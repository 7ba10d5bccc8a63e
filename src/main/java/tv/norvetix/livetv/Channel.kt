/*
 * One playlist channel; CatchupUrlBuilder reads its url and catchup to build replay URLs.
 */
package tv.norvetix.livetv

/**
 * By default there is no catchup (CatchupMode.NONE) and the attribute and header maps are empty.
 */
data class Channel(
    val id: String,
    val name: String,
    val url: String,
    val logo: String? = null,
    val group: String? = null,
    val tvgName: String? = null,
    val tvgShiftHours: Double = 0.0,
    val catchup: CatchupConfig = CatchupConfig(),
    val attributes: Map<String, String> = emptyMap(),
    val headers: Map<String, String> = emptyMap(),
)
