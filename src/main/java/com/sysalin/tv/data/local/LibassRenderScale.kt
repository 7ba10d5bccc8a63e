package com.sysalin.tv.data.local

/** Resolution libass renders at, relative to the video; [label] is what the settings show. */
enum class LibassRenderScale(val label: String) {
    FULL("100%"),
    THREE_QUARTERS("75%"),
    HALF("50%"),
}
