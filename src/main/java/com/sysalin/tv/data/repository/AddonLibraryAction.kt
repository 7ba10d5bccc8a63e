package com.sysalin.tv.data.repository

/**
 * Library actions; wireValue is sent as the "action" query parameter.
 */
enum class AddonLibraryAction(val wireValue: String) {
    LIBRARY_ADD("libraryAdd"),
    LIBRARY_REMOVE("libraryRemove"),
    WATCHED("watched"),
    UNWATCHED("unwatched")
}
