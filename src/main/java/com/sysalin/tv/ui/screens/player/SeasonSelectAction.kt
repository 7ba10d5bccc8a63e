/*
 * Binds a season number to a callback as a no-argument action.
 */
package com.sysalin.tv.ui.screens.player

internal class SeasonSelectAction(
    private val onSeasonSelected: (Int) -> Unit,
    private val season: Int
) : () -> Unit {
    override fun invoke() {
        onSeasonSelected(season)
    }
}
