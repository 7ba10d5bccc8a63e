package com.sysalin.tv.core.tmdb

import com.sysalin.tv.data.local.TmdbSettings
import com.sysalin.tv.data.repository.MDBListRepository
import com.sysalin.tv.domain.model.MetaPreview
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/** Puts TMDB data on catalog items, as far as the profile's TMDB settings allow. */
@Singleton
class MetaPreviewEnricher @Inject constructor(
    private val tmdbService: TmdbService,
    private val tmdbMetadataService: TmdbMetadataService,
    private val mdbListRepository: MDBListRepository,
) {
    /**
     * With basic info on, shows get the name TMDB gives them in the profile's language. Items
     * keep their order; one whose lookup finds nothing is left as it was.
     */
    suspend fun enrich(items: List<MetaPreview>, settings: TmdbSettings): List<MetaPreview> {
        if (!settings.enabled || !settings.useBasicInfo) return items
        val gate = Semaphore(MAX_CONCURRENT_LOOKUPS)
        return coroutineScope {
            items.map { item ->
                async {
                    if (item.type != "series") return@async item
                    gate.withPermit {
                        val tmdbId = tmdbService.ensureTmdbId(item.id, item.type)?.toIntOrNull()
                            ?: return@withPermit item
                        val name = tmdbMetadataService.seriesName(tmdbId, settings.language)
                            ?: return@withPermit item
                        item.copy(name = name)
                    }
                }
            }.awaitAll()
        }
    }

    private companion object {
        const val MAX_CONCURRENT_LOOKUPS = 6
    }
}
