package com.sysalin.tv.kinohub

/**
 * Turns a per-item content-type function into an index-based one by passing items[index]; an
 * out-of-range index throws.
 */
class OtherTermsContentTypeFunction(private val contentType: Function1<Any?, Any?>, private val items: List<Any>) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
