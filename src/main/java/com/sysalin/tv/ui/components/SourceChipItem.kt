package com.sysalin.tv.ui.components

/** A source shown as a filter chip: its name and how its fetch went. */
data class SourceChipItem(
    val name: String,
    val status: SourceChipStatus,
)
