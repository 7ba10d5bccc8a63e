/*
 * Helpers for the folder detail screen: a check for whether a meta result has settled, and
 * release-date filtering of catalog rows.
 */
package com.sysalin.tv.ui.screens.collection

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.util.hasNoReleaseInfo
import com.sysalin.tv.core.util.isUnreleased
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.Meta
import java.time.LocalDate

private const val TRAILER_PREVIEW_DEBOUNCE_MS = 180L

internal fun NetworkResult<Meta>.isMetaResultSettled(): Boolean =
    this is NetworkResult.Success || this is NetworkResult.Error

internal fun CatalogRow.filteredForRelease(
    hideUnreleased: Boolean,
    treatMissingDateAsUnreleased: Boolean = false,
): CatalogRow {
    if (!hideUnreleased) return this

    val today = LocalDate.now()
    // An item is kept only if it is released as of today and, when treatMissingDateAsUnreleased is
    // set, also has release info.
    val filteredItems = items.filter { !it.isUnreleased(today) && (!treatMissingDateAsUnreleased || !it.hasNoReleaseInfo()) }
    // Returns the original row rather than a copy when no item was dropped.
    return if (filteredItems.size != items.size) copy(items = filteredItems) else this
}
