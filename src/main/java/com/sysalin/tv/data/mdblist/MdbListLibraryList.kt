/*
 * Holds one list record decoded by kotlinx serialization and converts it into a personal library
 * tab tagged with the "mdblist" provider.
 */
package com.sysalin.tv.data.mdblist

import com.sysalin.tv.domain.model.LibraryListPrivacy
import com.sysalin.tv.domain.model.LibraryListTab
import kotlinx.serialization.Serializable

@Serializable
data class MdbListLibraryList(
    val id: Long,
    val name: String,
    val `private`: Boolean,
    val description: String? = null,
    val mediaType: MdbListItemType? = null,
    val updatedAt: String? = null
) {
    /**
     * Recomputed on each read from the id, so id 42 gives "mdblist:list:42".
     */
    val key: String get() = "mdblist:list:$id"

    /**
     * A true private flag maps to PRIVATE and false to PUBLIC; mediaType, possibly null, decides
     * the supported content types.
     */
    fun tab(): LibraryListTab = LibraryListTab(
        key = key,
        title = name,
        type = LibraryListTab.Type.PERSONAL,
        privacy = if (`private`) LibraryListPrivacy.PRIVATE else LibraryListPrivacy.PUBLIC,
        description = description,
        provider = "mdblist",
        supportedContentTypes = mdbListSupportedContentTypes(mediaType)
    )
}
