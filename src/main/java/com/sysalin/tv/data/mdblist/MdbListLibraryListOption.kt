/*
 * Holds a list key, display name and visibility flag as a plain value.
 */
package com.sysalin.tv.data.mdblist

data class MdbListLibraryListOption(
    val key: String,
    val name: String,
    val visible: Boolean
)
