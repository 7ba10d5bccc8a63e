/*
 * Posts one playback issue report, which is serialised from the DTO, and returns the reply body
 * unparsed.
 */
package com.sysalin.tv.data.remote.api

import com.sysalin.tv.data.remote.dto.PlaybackIssueReportDto
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface PlaybackIssueReportApi {
    @POST("playback-issues")
    suspend fun submitReport(@Body report: PlaybackIssueReportDto): Response<ResponseBody>
}
