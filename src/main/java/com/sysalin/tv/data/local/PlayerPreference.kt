package com.sysalin.tv.data.local

/** Which player opens a stream: the app's own or an external one. */
enum class PlayerPreference {
    INTERNAL,
    EXTERNAL,
}
