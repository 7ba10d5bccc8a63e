package com.sysalin.tv.ui.screens.settings

/** Content type for each rail item; the item is looked up but no type is given. */
internal class SettingsSectionKey(private val items: List<SettingsSectionSpec>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The lookup still throws for an index outside items, even though its result is discarded.
        items[index]
        return null
    }
}
