package tv.norvetix.livetv

import java.util.Locale

/**
 * How a playlist channel declares it can replay past programmes. The mode picks which URL shape
 * [CatchupUrlBuilder] builds.
 */
enum class CatchupMode {
    /** No catchup. */
    NONE,

    /** The filled `catchup-source` template is used as the whole replay URL. */
    DEFAULT,

    /** The filled `catchup-source` template is appended to the live URL. */
    APPEND,

    /** The live URL with `utc` / `lutc` query parameters added. */
    SHIFT,

    /** Flussonic archive URL derived from the live URL. */
    FLUSSONIC,

    /** Xtream timeshift path built from the live URL alone. */
    XTREAM,

    /** VOD catchup; [CatchupUrlBuilder] builds no URL for it. */
    VOD,

    ;

    companion object {
        /** Parses a free-form catchup tag (`append`, `xc`, `timeshift`, …) into a mode; unknown values give [NONE]. */
        fun parse(raw: String?): CatchupMode = when (raw?.trim()?.lowercase(Locale.ROOT)) {
            // Input is trimmed and lowercased with Locale.ROOT, so " XC " maps to XTREAM whatever
            // the device locale. Null or blank input gives NONE, as does any unknown tag.
            null, "" -> NONE
            "default" -> DEFAULT
            "append" -> APPEND
            "shift", "timeshift" -> SHIFT
            "vod" -> VOD
            "flussonic", "flussonic-ts", "flussonic-hls", "fs" -> FLUSSONIC
            "xc", "xstream", "xtream", "xtream-codes", "xstream-1" -> XTREAM
            else -> NONE
        }
    }
}
