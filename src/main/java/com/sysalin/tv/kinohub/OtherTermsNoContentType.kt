package com.sysalin.tv.kinohub

/**
 * Returns a null content type for every item. Its type also fits the Function1<Any?, Any?>
 * parameter.
 */
public object OtherTermsNoContentType : Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? = null
}
