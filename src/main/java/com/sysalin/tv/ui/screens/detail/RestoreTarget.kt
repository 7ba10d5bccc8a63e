package com.sysalin.tv.ui.screens.detail

/** What the details page gives focus back to when it is shown again. */
enum class RestoreTarget {
    EPISODE,
    CAST_MEMBER,
    COLLECTION,
    MORE_LIKE_THIS,
}
