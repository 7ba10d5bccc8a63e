package com.sysalin.tv.core.sync.androidtv

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * The scheduled job that refreshes the Android TV home channels. It is not injected: it reaches
 * the sync service through [TvChannelJobEntryPoint].
 */
class TvChannelRefreshJobService : JobService() {

    /** Implemented by the singleton component. */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface TvChannelJobEntryPoint {
        fun channelSyncService(): AndroidTvChannelSyncService
        fun channelManager(): AndroidTvChannelManager
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onStartJob(params: JobParameters): Boolean {
        val entryPoint = EntryPointAccessors.fromApplication(applicationContext, TvChannelJobEntryPoint::class.java)
        scope.launch {
            try {
                entryPoint.channelSyncService().syncNow()
            } finally {
                jobFinished(params, false)
            }
        }
        // The work goes on in the coroutine; jobFinished reports its end.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        scope.coroutineContext.cancelChildren()
        // Stopped before it finished: run it again later.
        return true
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val JOB_ID = 0x7c4a
        private val REFRESH_INTERVAL_MS = TimeUnit.HOURS.toMillis(6)

        /** Schedules the periodic refresh; scheduling it again replaces the pending one. */
        fun schedule(context: Context) {
            val job = JobInfo.Builder(JOB_ID, ComponentName(context, TvChannelRefreshJobService::class.java))
                .setPeriodic(REFRESH_INTERVAL_MS)
                .build()
            context.getSystemService(JobScheduler::class.java)?.schedule(job)
        }
    }
}
