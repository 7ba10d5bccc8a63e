package com.sysalin.tv.ui.screens.home

/** What a catalog grid asks of Home (HomeViewModel.onEvent). */
sealed interface HomeEvent {
    data class OnLoadMoreCatalog(val catalogId: String, val addonId: String, val apiType: String) : HomeEvent
}
