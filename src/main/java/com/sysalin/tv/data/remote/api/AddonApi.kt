package com.sysalin.tv.data.remote.api

import com.sysalin.tv.data.remote.dto.AddonManifestDto
import com.sysalin.tv.data.remote.dto.CatalogResponseDto
import com.sysalin.tv.data.remote.dto.MetaResponseDto
import com.sysalin.tv.data.remote.dto.StreamResponseDto
import com.sysalin.tv.data.remote.dto.SubtitleResponseDto
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * The Stremio addon protocol. Every addon has its own host, so each call takes the full url
 * (see the url builders in AddonUrls.kt): `{base}/manifest.json`,
 * `{base}/{resource}/{type}/{id}[/{extra}].json`.
 */
interface AddonApi {
    @GET
    suspend fun getManifest(@Url url: String): Response<AddonManifestDto>

    @GET
    suspend fun getCatalog(@Url url: String): Response<CatalogResponseDto>

    @GET
    suspend fun getMeta(@Url url: String): Response<MetaResponseDto>

    @GET
    suspend fun getStreams(@Url url: String): Response<StreamResponseDto>

    @GET
    suspend fun getSubtitles(@Url url: String): Response<SubtitleResponseDto>

    /** Fire-and-forget `player`/`library` event; the body is not read. */
    @GET
    suspend fun sendEvent(@Url url: String): Response<ResponseBody>
}
