package com.sysalin.tv.data.repository

import android.content.Context
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.data.local.MDBListSettingsDataStore
import com.sysalin.tv.data.mdblist.MdbListRatingsClient
import com.sysalin.tv.domain.model.MDBListRating
import com.sysalin.tv.domain.model.MetaPreview
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/** MDBList ratings of titles, through [api] with the profile's MDBList settings. */
@Singleton
class MDBListRepository @Inject constructor(
    private val api: MdbListRatingsClient,
    private val settingsDataStore: MDBListSettingsDataStore,
    private val tmdbService: TmdbService,
    @ApplicationContext private val context: Context,
) {
    /**
     * The ratings MDBList gives [item] (an IMDb or "tmdb:" id) from the [sources] asked for; null
     * when MDBList does not know the title or is not set up (no key, not signed in).
     */
    suspend fun getRatings(item: MetaPreview, sources: List<String>): List<MDBListRating>? {
        val (provider, id) = if (item.id.startsWith("tt")) {
            "imdb" to item.id.substringBefore(':')
        } else {
            "tmdb" to (tmdbService.ensureTmdbId(item.id, item.apiType) ?: return null)
        }
        val title = api.title(provider, if (item.apiType == "movie") "movie" else "show", id, settingsDataStore.apiKey.first()) ?: return null
        return title.ratings.orEmpty().filter { it.source in sources }.map { MDBListRating(it.source, it.value, it.score, it.votes) }
    }
}
