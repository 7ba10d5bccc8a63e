package com.sysalin.tv.ui.screens.settings

/** Content type for the settings section at a given index; sections share no content type. */
internal class IndexedItemContentType(
    private val items: List<SettingsSectionSpec>,
) : (Int) -> Any? {
    /**
     * An out-of-range index throws, like the key lookup. Every valid index gets null.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
