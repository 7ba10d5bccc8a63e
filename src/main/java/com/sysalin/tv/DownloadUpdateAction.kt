/*
 * Adapts UpdateViewModel.downloadUpdate into a () -> Unit callback, forwarding each invocation.
 */
package com.sysalin.tv

import com.sysalin.tv.updater.UpdateViewModel

class DownloadUpdateAction(private val receiver: UpdateViewModel) : () -> Unit {
    override fun invoke() = receiver.downloadUpdate()
}
