/*
 * Serializable record pairing an item's type with its identifiers.
 */
package com.sysalin.tv.data.mdblist

import kotlinx.serialization.Serializable

/**
 * Property names serve as the serialized keys.
 */
@Serializable
data class MdbListLibraryOrderItem(
    val type: MdbListItemType,
    val ids: MdbListIds
)
