package com.sysalin.tv.data.local

/**
 * Night Mode level of the player.
 *
 * The [settingValue] is the persisted form; unknown values fall back to OFF.
 */
enum class NightMode(val settingValue: String) {
    OFF("off"),
    LIGHT("light"),
    MEDIUM("medium"),
    STRONG("strong");

    companion object {
        /**
         * A null or unmatched value, such as "Off" with different case, yields OFF, because
         * matching is exact.
         */
        fun fromSettingValue(value: String?): NightMode =
            entries.firstOrNull { it.settingValue == value } ?: OFF
    }
}
