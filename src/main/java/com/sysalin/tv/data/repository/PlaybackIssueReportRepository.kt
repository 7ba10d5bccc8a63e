package com.sysalin.tv.data.repository

import com.sysalin.tv.data.remote.api.PlaybackIssueReportApi
import com.sysalin.tv.data.remote.dto.PlaybackIssueReportDto
import javax.inject.Inject
import javax.inject.Singleton

/** Sends the playback issue reports the user files, through [api]. */
@Singleton
class PlaybackIssueReportRepository @Inject constructor(
    private val api: PlaybackIssueReportApi,
) {
    /** Files [report]; a refused request is a failure. */
    suspend fun submitReport(report: PlaybackIssueReportDto): Result<Unit> = runCatching {
        val response = api.submitReport(report)
        check(response.isSuccessful) { "HTTP ${response.code()}" }
    }
}
