/*
 * Adapts UpdateViewModel.dismissBanner into a () -> Unit callback, forwarding each invocation.
 */
package com.sysalin.tv

import com.sysalin.tv.updater.UpdateViewModel

class DismissUpdateBanner(private val receiver: UpdateViewModel) : () -> Unit {
    override fun invoke() = receiver.dismissBanner()
}
