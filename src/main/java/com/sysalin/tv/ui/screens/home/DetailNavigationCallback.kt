/*
 * Forwards id, type and addon base URL unchanged, in that order, to the wrapped detail navigation
 * function.
 */
package com.sysalin.tv.ui.screens.home

internal class DetailNavigationCallback(
    private val onNavigateToDetail: (String, String, String) -> Unit
) : (String, String, String) -> Unit {
    override fun invoke(id: String, type: String, addonBaseUrl: String) {
        onNavigateToDetail(id, type, addonBaseUrl)
    }
}
