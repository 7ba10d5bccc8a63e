/*
 * Reacts to each startup auth notice from a flow by showing a long toast for SYSALIN notices and
 * then consuming that notice through the activity's notice store.
 */
package com.sysalin.tv

import android.content.Context
import android.widget.Toast
import com.sysalin.tv.data.local.StartupAuthNotice
import kotlinx.coroutines.flow.FlowCollector

class AuthNoticeCollector(
    private val context: Context,
    private val activity: MainActivity
) : FlowCollector<StartupAuthNotice?> {
    override suspend fun emit(
        value: StartupAuthNotice?
    ) {
        // A null emission means no notice is pending, so nothing is shown or consumed.
        val notice = value ?: return
        if (notice == StartupAuthNotice.SYSALIN) {
            Toast.makeText(
                context,
                context.getString(R.string.auth_notice_sysalin_logged_out),
                Toast.LENGTH_LONG
            ).show()
            // Only SYSALIN notices are toasted and then consumed, so any other notice kind stays
            // pending.
            activity.authSessionNoticeDataStore.consumeNotice(notice)
        }
    }
}
