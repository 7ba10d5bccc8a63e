/*
 * Content type function that ignores its item and always returns null.
 */
package com.sysalin.tv.ui.screens.settings

object NullContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
