package tv.norvetix.livetv

/**
 * A days value of zero or less puts no retention limit on replay.
 */
data class CatchupConfig(
    val mode: CatchupMode = CatchupMode.NONE,
    val days: Int = 0,
    /** The catchup-source template filled in by [CatchupUrlBuilder]. */
    val source: String? = null,
)
