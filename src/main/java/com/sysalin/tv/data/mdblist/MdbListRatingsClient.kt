package com.sysalin.tv.data.mdblist

import com.squareup.moshi.Moshi
import com.sysalin.tv.data.remote.api.MDBListApi
import com.sysalin.tv.data.remote.dto.MDBListTitleDto
import javax.inject.Inject
import javax.inject.Singleton

/**
 * A title with its ratings: through the signed-in MDBList account when the active profile has
 * one, otherwise through the public API with the user's API key.
 */
@Singleton
class MdbListRatingsClient @Inject constructor(
    private val api: MDBListApi,
    private val accountApi: MdbListApiClient,
    private val authStore: MdbListAuthStore,
    private val moshi: Moshi,
) {
    /**
     * [provider] is "imdb" or "tmdb", [type] "movie" or "show". Null when the profile is signed out
     * and [apiKey] is blank, or when MDBList does not know the title.
     */
    suspend fun title(provider: String, type: String, id: String, apiKey: String?): MDBListTitleDto? {
        val state = authStore.state.value
        if (state.isAuthenticated) {
            val response = try {
                accountApi.get("/$provider/$type/$id", state.scope)
            } catch (e: MdbListApiException) {
                if (e.status == 404) return null
                throw e
            }
            return moshi.adapter(MDBListTitleDto::class.java).fromJson(response.body)
        }
        val key = apiKey?.takeIf { it.isNotBlank() } ?: return null
        val response = api.getTitle(provider, type, id, key)
        if (response.code() == 404) return null
        if (!response.isSuccessful) throw MdbListApiException(response.code())
        return response.body()
    }
}
