package com.sysalin.tv.data.repository

/** The player error a playback issue report is filed about. */
data class PlaybackIssueErrorInput(
    val errorMessage: String,
    val errorCode: Int,
    val errorCodeName: String,
    val exceptionClass: String,
    val causeClass: String?,
    val causeMessage: String?,
    val httpStatus: Int?,
)
