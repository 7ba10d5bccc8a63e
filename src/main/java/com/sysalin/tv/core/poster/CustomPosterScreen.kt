package com.sysalin.tv.core.poster

/** The screens whose catalog requests the custom poster URL pattern applies to. */
enum class CustomPosterScreen {
    SEARCH,
}
