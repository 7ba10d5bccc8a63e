package com.sysalin.tv.core.sync.androidtv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * After the device boots: publishes the home channels from the cached state at once
 * ([AndroidTvChannelSyncService.syncNow]) and schedules their periodic refresh. It is not
 * injected: it reaches the sync service through [TvChannelSyncEntryPoint].
 */
class TvChannelBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        TvChannelRefreshJobService.schedule(context)
        val syncService = EntryPointAccessors.fromApplication(context, TvChannelSyncEntryPoint::class.java)
            .androidTvChannelSyncService()
        val pending = goAsync()
        CoroutineScope(Dispatchers.Default).launch {
            try {
                syncService.syncNow()
            } finally {
                pending.finish()
            }
        }
    }
}
