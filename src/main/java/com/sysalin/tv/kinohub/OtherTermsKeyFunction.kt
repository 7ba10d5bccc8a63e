package com.sysalin.tv.kinohub

/**
 * Turns a per-item key function into an index-based one via items[index]; an out-of-range index
 * throws.
 */
class OtherTermsKeyFunction(private val key: Function1<Any?, Any>, private val items: List<Any>) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
