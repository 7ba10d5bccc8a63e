package com.sysalin.tv.ui.screens.plugin

// Default content type for scraper items: always null
class ScraperItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
