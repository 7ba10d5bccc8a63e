package com.sysalin.tv.data.local

/** How much of the LFE channel a downmix keeps. [settingValue] is the persisted form. */
enum class DownmixLfeLevel(val settingValue: String, val level: Float) {
    OFF("off", 0f),
    HALF("half", 0.5f),
    FULL("full", 1f);

    companion object {
        /** An absent or unknown value gives OFF. */
        fun fromSettingValue(value: String?): DownmixLfeLevel =
            entries.firstOrNull { it.settingValue == value } ?: OFF
    }
}
