/*
 * Holds a serializable MDBList dynamic list and converts it into an external library tab that is
 * not manually ordered.
 */
package com.sysalin.tv.data.mdblist

import com.sysalin.tv.domain.model.LibraryListTab
import kotlinx.serialization.Serializable

@Serializable
data class MdbListDynamicList(
    val id: Long,
    val name: String,
    val description: String? = null,
    val mediaType: MdbListItemType? = null,
    val updatedAt: String? = null
) {
    /**
     * Built from id, so id 42 gives "mdblist:dynamic:42"; the tab reuses it as its key.
     */
    val key: String get() = "mdblist:dynamic:$id"

    fun tab(): LibraryListTab = LibraryListTab(
        key = key,
        title = name,
        type = LibraryListTab.Type.EXTERNAL,
        sourceUrl = description,
        listKey = "mdblist",
        supportedContentTypes = mdbListSupportedContentTypes(mediaType),
        manualOrder = false
    )
}
