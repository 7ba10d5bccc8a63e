/*
 * Index-based key lookup: applies the wrapped key function to the scraper at that index.
 */
package com.sysalin.tv.ui.screens.plugin

class ScraperItemKey(
    private val key: (com.sysalin.tv.domain.model.ScraperInfo?) -> (Any),
    private val items: List<com.sysalin.tv.domain.model.ScraperInfo>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
