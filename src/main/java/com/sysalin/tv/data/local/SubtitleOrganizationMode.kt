package com.sysalin.tv.data.local

/** How the subtitle list is grouped: by language or by the source that offers it. */
enum class SubtitleOrganizationMode {
    BY_LANGUAGE,
    BY_SOURCE,
}
