/*
 * Suspending function object that returns the logical negation of its argument.
 */
package com.sysalin.tv.ui.components

private class HeroCarouselNegation : suspend (Boolean) -> Boolean {
    override suspend fun invoke(value: Boolean): Boolean = !value
}
