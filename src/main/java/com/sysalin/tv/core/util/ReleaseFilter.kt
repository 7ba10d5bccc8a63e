package com.sysalin.tv.core.util

import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.model.MetaPreview
import java.time.LocalDate

private val YEAR = Regex("\\d{4}")

/**
 * True when the title comes out after [today]: its `released` day is later, or, without a readable
 * `released`, the first year in `releaseInfo` ("2027", "2019–2022") is later than this year.
 * A title with no release info at all counts as released.
 */
fun MetaPreview.isUnreleased(today: LocalDate): Boolean {
    released?.let { parseEpisodeReleaseLocalDate(it) }?.let { return it.isAfter(today) }
    val year = releaseInfo?.let { YEAR.find(it)?.value?.toIntOrNull() } ?: return false
    return year > today.year
}

/** True when neither `released` nor `releaseInfo` carries anything. */
fun MetaPreview.hasNoReleaseInfo(): Boolean = released.isNullOrBlank() && releaseInfo.isNullOrBlank()

/** The row without its unreleased titles. */
fun CatalogRow.filterReleasedItems(today: LocalDate): CatalogRow =
    copy(items = items.filterNot { it.isUnreleased(today) })
