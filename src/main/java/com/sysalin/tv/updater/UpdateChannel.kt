package com.sysalin.tv.updater

/** Which releases the app offers as updates. */
enum class UpdateChannel {
    STABLE,
    BETA,
}
