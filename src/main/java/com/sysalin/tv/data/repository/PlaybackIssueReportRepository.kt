package com.sysalin.tv.data.repository

import com.sysalin.tv.data.remote.api.PlaybackIssueReportApi
import javax.inject.Inject
import javax.inject.Singleton

/** Sends the playback issue reports the user files, through [api]. */
@Singleton
class PlaybackIssueReportRepository @Inject constructor(
    private val api: PlaybackIssueReportApi,
)
