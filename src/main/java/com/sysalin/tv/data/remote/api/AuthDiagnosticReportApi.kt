package com.sysalin.tv.data.remote.api

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** Sign-in diagnostics; the repository serialises the report itself (JSON body). */
interface AuthDiagnosticReportApi {
    @POST("auth-diagnostics")
    suspend fun submitReport(@Body body: RequestBody): Response<ResponseBody>
}
