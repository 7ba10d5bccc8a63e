/*
 * Forwards a focused catalog selection only when it differs from the current one. Collection
 * folders are forwarded every time and also raise the hero media nonce by one, so focusing the
 * same folder again still changes the nonce.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.runtime.State

internal class StableCatalogSelectionFocusHandler(
    private val focusedCatalogSelection: State<FocusedCatalogSelection?>,
    private val onFocusedCatalogSelectionChange: (FocusedCatalogSelection) -> Unit,
    private val onFocusedHeroMediaNonceChange: (Int) -> Unit,
    private val focusedHeroMediaNonce: State<Int>
) : (FocusedCatalogSelection) -> Unit {
    override operator fun invoke(selection: FocusedCatalogSelection) {
        val reclaimHero = selection.payload is ModernPayload.CollectionFolder
        if (focusedCatalogSelection.value != selection || reclaimHero) {
            onFocusedCatalogSelectionChange(selection)
            if (reclaimHero) {
                onFocusedHeroMediaNonceChange(focusedHeroMediaNonce.value + 1)
            }
        }
    }
}
