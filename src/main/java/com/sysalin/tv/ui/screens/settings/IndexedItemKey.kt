package com.sysalin.tv.ui.screens.settings

/** Resolves the key for the settings section at a given index. */
internal class IndexedItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<SettingsSectionSpec>,
) : (Int) -> Any {
    /**
     * index must be within items; otherwise this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
