/*
 * Turns a key function over index and source into an index-only key function; index must be valid
 * for items.
 */
package com.sysalin.tv.ui.screens.collection

import com.sysalin.tv.domain.model.CollectionSource

internal class FolderEditorItemKey(
    private val key: (Int, CollectionSource) -> Any,
    private val items: List<CollectionSource>,
) : (Int) -> Any {
        override fun invoke(index: Int): Any = key(index, items[index])
    }
