/*
 * Resolves a content type for a lazy-list index by passing items[index] to the wrapped function.
 */
package com.sysalin.tv.ui.screens.plugin

class ScraperItemContentType(
    private val contentType: (com.sysalin.tv.domain.model.ScraperInfo?) -> (Any),
    private val items: List<com.sysalin.tv.domain.model.ScraperInfo>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType.invoke(items[index])
}
