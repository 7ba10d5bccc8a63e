package com.sysalin.tv.core.runtime

import android.content.Context
import android.content.Intent
import android.os.Process
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Restarts the app process, e.g. after the server it talks to changed. */
@Singleton
class AppRestarter @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /** Opens the launch activity in a new task and ends this process, so the app comes up anew. */
    fun restart() {
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.component?.let { launch ->
            context.startActivity(Intent.makeRestartActivityTask(launch))
        }
        Process.killProcess(Process.myPid())
    }
}
