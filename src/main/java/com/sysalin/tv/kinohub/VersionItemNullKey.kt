/*
 * Key function that ignores its item and always returns null.
 */
package com.sysalin.tv.kinohub

object VersionItemNullKey : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? = null
}
