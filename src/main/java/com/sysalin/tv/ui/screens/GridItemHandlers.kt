package com.sysalin.tv.ui.screens

import androidx.compose.runtime.MutableState
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsController

/** The key a catalog grid cell's focus is remembered under: "type:id". */
fun catalogItemFocusKey(item: MetaPreview): String = "${item.apiType}:${item.id}"

/** Opens the cell's title, remembering the cell so focus comes back to it. */
internal class ItemClickHandler(
    private val focusKey: String,
    private val onNavigateToDetail: (String, String, String) -> Unit,
    private val item: MetaPreview,
    private val catalogRow: CatalogRow?,
    private val focusedItemKey: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        focusedItemKey.value = focusKey
        onNavigateToDetail(item.id, item.apiType, catalogRow?.addonBaseUrl.orEmpty())
    }
}

/** Opens the poster options of the cell's title, remembering the cell. */
internal class ItemMenuHandler(
    private val focusKey: String,
    private val posterOptionsController: PosterOptionsController,
    private val item: MetaPreview,
    private val catalogRow: CatalogRow?,
    private val focusedItemKey: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        focusedItemKey.value = focusKey
        posterOptionsController.show(item, catalogRow?.addonBaseUrl.orEmpty())
    }
}

/** Records the focused cell; a pending focus restore is done once a cell has focus. */
internal class FocusRestoreHandler(
    private val focusKey: String,
    private val shouldRestoreFocus: MutableState<Boolean>,
    private val focusedItemKey: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        focusedItemKey.value = focusKey
        if (shouldRestoreFocus.value) shouldRestoreFocus.value = false
    }
}
