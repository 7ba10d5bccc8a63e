/*
 * Adapts a per-repository content-type function to an index-based one; an index outside items
 * throws.
 */
package com.sysalin.tv.ui.screens.plugin

class RepositoryItemContentType(
    private val contentType: (com.sysalin.tv.domain.model.PluginRepository?) -> (Any),
    private val items: List<com.sysalin.tv.domain.model.PluginRepository>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType.invoke(items[index])
}
