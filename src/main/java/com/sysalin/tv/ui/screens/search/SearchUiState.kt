package com.sysalin.tv.ui.screens.search

import android.view.KeyEvent
import com.sysalin.tv.domain.model.CatalogRow

data class SearchUiState(
    val query: String = "",
    /** The query the rows below belong to. */
    val submittedQuery: String = "",
    val catalogRows: List<CatalogRow> = emptyList(),
    val isSearching: Boolean = false,
    val suggestions: List<String> = emptyList(),
    val recentSearches: List<String> = emptyList(),
    val posterLabelsEnabled: Boolean = true,
    val catalogAddonNameEnabled: Boolean = true,
    val catalogTypeSuffixEnabled: Boolean = true,
    val error: String? = null,
)

sealed interface SearchEvent {
    data class QueryChanged(val query: String) : SearchEvent
    /** Runs the search for the current query. */
    data object Submit : SearchEvent
    data class LoadMoreCatalog(val catalogId: String, val addonId: String, val apiType: String) : SearchEvent
    data object ClearRecentSearches : SearchEvent
}

/** D-pad keys that leave the search field (and drop the "back to field" latch). */
val NAVIGATION_KEYS: Set<Int> = setOf(
    KeyEvent.KEYCODE_DPAD_UP,
    KeyEvent.KEYCODE_DPAD_DOWN,
    KeyEvent.KEYCODE_DPAD_LEFT,
    KeyEvent.KEYCODE_DPAD_RIGHT,
)
