/*
 * Adapts UpdateViewModel.dismissUnknownSourcesDialog into a () -> Unit callback, forwarding each
 * invocation.
 */
package com.sysalin.tv

import com.sysalin.tv.updater.UpdateViewModel

class DismissUnknownSourcesAction(private val receiver: UpdateViewModel) : () -> Unit {
    override fun invoke() = receiver.dismissUnknownSourcesDialog()
}
