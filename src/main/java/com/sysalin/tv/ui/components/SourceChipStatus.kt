package com.sysalin.tv.ui.components

/** Where a source's fetch stands, as its filter chip shows it. */
enum class SourceChipStatus {
    SUCCESS,
    LOADING,
    ERROR,
}
