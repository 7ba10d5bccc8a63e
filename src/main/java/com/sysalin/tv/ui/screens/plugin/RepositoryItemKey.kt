/*
 * Turns a per-repository key function into an index lookup; the index must lie within items.
 */
package com.sysalin.tv.ui.screens.plugin

class RepositoryItemKey(
    private val key: (com.sysalin.tv.domain.model.PluginRepository?) -> (Any),
    private val items: List<com.sysalin.tv.domain.model.PluginRepository>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
