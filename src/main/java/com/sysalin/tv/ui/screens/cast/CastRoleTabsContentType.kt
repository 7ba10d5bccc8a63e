/*
 * Content-type function for role tabs that reads the item at the index, then returns null for
 * every tab.
 */
package com.sysalin.tv.ui.screens.cast

import com.sysalin.tv.domain.model.PersonRoleGroup

private class CastRoleTabsContentType(private val items: List<PersonRoleGroup>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
