/*
 * Suspends until the all-addons meta lookup for an item emits its first Success or Error, skipping
 * earlier emissions.
 */
package com.sysalin.tv.ui.screens.collection

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.domain.model.MetaPreview
import kotlinx.coroutines.flow.first

suspend fun FolderDetailViewModel.awaitMetaFromAllAddons(item: MetaPreview) {
    metaRepository.getMetaFromAllAddons(item.apiType, item.id)
        .first { result -> result.isMetaResultSettled() }
}
