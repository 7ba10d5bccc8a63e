/*
 * Function object that asks the update view model to consume its feedback message.
 */
package com.sysalin.tv

import com.sysalin.tv.updater.UpdateViewModel

internal class FeedbackMessageConsumer(private val receiver: UpdateViewModel) : () -> Unit {
    override fun invoke() {
        receiver.consumeFeedbackMessage()
    }
}
