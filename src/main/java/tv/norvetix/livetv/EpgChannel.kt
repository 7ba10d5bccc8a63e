package tv.norvetix.livetv

/**
 * A guide channel with an id, a list of display names and a nullable icon.
 */
data class EpgChannel(
    val id: String,
    val displayNames: List<String>,
    val icon: String?,
)
