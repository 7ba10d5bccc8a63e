package com.sysalin.tv.domain.model

data class AmbientModeSettings(
    val enabled: Boolean = true,
    /** Minutes of inactivity before ambient mode starts. */
    val timeoutMinutes: Int = DEFAULT_TIMEOUT_MINUTES,
    /** Ordered catalog keys. */
    val catalogKeys: List<String> = emptyList()
) {
    companion object {
        /**
         * The default 5 is one of TIMEOUT_OPTIONS_MINUTES. Keep it in that list.
         */
        const val DEFAULT_TIMEOUT_MINUTES = 5
        const val MAX_CATALOGS = 3
        val TIMEOUT_OPTIONS_MINUTES = listOf(1, 2, 5, 10, 15, 30)
    }
}
