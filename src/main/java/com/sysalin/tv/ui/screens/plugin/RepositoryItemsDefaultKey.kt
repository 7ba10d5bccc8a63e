package com.sysalin.tv.ui.screens.plugin

// Default content type for repository items: always null
class RepositoryItemsDefaultKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every input gives the same result.
     */
    override fun invoke(p1: Any?): Any? = null
}
