package com.sysalin.tv.core.player

object SubtitleFonts {
    const val DEFAULT = "default"
    const val SERIF = "serif"
    const val MONO = "mono"
    /**
     * 10 MiB, which is 10,485,760 bytes.
     */
    const val MAX_BYTES = 10 * 1024 * 1024

    val builtIn = listOf(DEFAULT, SERIF, MONO)

    // Generated ids are constrained so they are always safe file names.
    private val customId = Regex("custom-[a-f0-9-]{36}")
    fun isCustom(id: String) = customId.matches(id)
}
