package com.sysalin.tv.data.local

/** Whether libass subtitles are drawn over the video or burned into it as a video effect. */
enum class LibassRenderMode {
    OVERLAY,
    VIDEO_EFFECT;

    companion object {
        /** The stored entry name; an absent or unknown one gives OVERLAY. */
        fun fromStoredString(value: String?): LibassRenderMode =
            entries.firstOrNull { it.name == value } ?: OVERLAY
    }
}
