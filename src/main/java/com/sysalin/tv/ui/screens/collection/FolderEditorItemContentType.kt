package com.sysalin.tv.ui.screens.collection

import com.sysalin.tv.domain.model.CollectionSource

internal class FolderEditorItemContentType(
    private val items: List<CollectionSource>,
) : (Int) -> Any? {
        // All items share the default content type; the element is still read.
        override fun invoke(index: Int): Any? {
            // Reading the element makes an out-of-range index throw, just as the key lookup does.
            items[index]
            return null
        }
    }
