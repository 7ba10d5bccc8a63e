/*
 * Key function that returns null for every item it receives.
 */
package com.sysalin.tv.ui.screens.settings

object StreamAutoPlayProviderDefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
