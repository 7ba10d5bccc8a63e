package com.sysalin.tv.data.local

/** Channel layout a downmix produces. [settingValue] is the persisted form. */
enum class AudioOutputChannels(
    val settingValue: String,
    val channelCount: Int,
    val displayLabel: String,
    /** Whether the layout has its own LFE channel, so no LFE has to be mixed into the others. */
    val hasLfe: Boolean,
) {
    STEREO("stereo", 2, "Stereo (2.0)", false),
    SURROUND_5_1("5.1", 6, "Surround 5.1", true),
    SURROUND_7_1("7.1", 8, "Surround 7.1", true);

    companion object {
        /** An absent or unknown value gives STEREO. */
        fun fromSettingValue(value: String?): AudioOutputChannels =
            entries.firstOrNull { it.settingValue == value } ?: STEREO
    }
}
