/*
 * Predicate that is true while the given row's key equals the current active row key.
 */
package com.sysalin.tv.ui.screens.home

import androidx.compose.runtime.State

internal class ActiveRowCheck(
    private val row: HeroCarouselRow,
    private val activeRowKey: State<String?>
) : () -> Boolean {
    override operator fun invoke(): Boolean = row.key == activeRowKey.value
}
