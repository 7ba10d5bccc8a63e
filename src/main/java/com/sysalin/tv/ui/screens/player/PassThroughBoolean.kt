/*
 * A suspending function that returns its Boolean argument unchanged.
 */
package com.sysalin.tv.ui.screens.player

private class PassThroughBoolean : suspend (Boolean) -> Boolean {

    override suspend fun invoke(firstResult: Boolean) = firstResult
}
