/*
 * Builds one catalog page as a flow that emits Loading and then either a CatalogRow or an error.
 * If serverCatalog knows a connection for the base url, the page comes from that media server
 * through serverCatalogPage. Otherwise the url is turned into an addon catalog request that
 * carries the extras and, for paging catalogs past the first page, a skip value. Both paths set
 * currentPage to skip plus the number of items the source returned, and both report whether more
 * pages may follow.
 */
package com.sysalin.tv.data.repository

import android.content.Context
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.network.safeApiCall
import com.sysalin.tv.core.poster.CustomPosterScreen
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.mapper.toDomain
import com.sysalin.tv.data.mediaserver.ServerCatalog
import com.sysalin.tv.data.mediaserver.messageRes
import com.sysalin.tv.data.mediaserver.serverFailure
import com.sysalin.tv.data.remote.api.AddonApi
import com.sysalin.tv.data.remote.api.addonResourceUrl
import com.sysalin.tv.domain.model.CatalogRow
import com.sysalin.tv.domain.repository.CatalogRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Pages of the catalogs Stremio addons declare (`{base}/catalog/{type}/{id}[/{extra}].json`), and
 * of the media-server libraries that ServerCatalog shows as addons.
 */
@Singleton
class CatalogRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: AddonApi,
    private val layoutPreferenceDataStore: LayoutPreferenceDataStore,
    private val serverCatalog: ServerCatalog,
) : CatalogRepository {

    /**
     * Loading, then the page or the error. The page is asked for with the catalog extras and, past
     * the first page of a catalog that pages ([supportsExtraSkip], else [supportsSkip]), with
     * "skip". [limit] caps the items kept. A page says there is more when the addon says so, or,
     * if it does not, when a paging catalog gave a non-empty page.
     */
    override fun getCatalog(
        addonBaseUrl: String,
        addonId: String,
        addonName: String,
        catalogId: String,
        catalogName: String,
        type: String,
        skip: Int,
        limit: Int?,
        extraArgs: Map<String, String>,
        supportsSkip: Boolean,
        supportsExtraSkip: Boolean?,
        feedRequestScreen: CustomPosterScreen?,
    ): Flow<NetworkResult<CatalogRow>> = flow {
        // Loading is emitted before either source is asked, so a collector sees it first.
        emit(NetworkResult.Loading)
        // A known server connection wins: the addon request below is never made for it, and
        // return@flow ends the flow after that one result.
        serverCatalog.connectionIdOf(addonBaseUrl)?.let { connectionId ->
            emit(serverCatalogPage(connectionId, addonBaseUrl, addonId, addonName, catalogId, catalogName, type, skip, limit, extraArgs))
            return@flow
        }
        // A non-null supportsExtraSkip overrides supportsSkip. For example, supportsExtraSkip
        // false with supportsSkip true gives pages false, so no skip is ever sent.
        val pages = supportsExtraSkip ?: supportsSkip
        // This copies the map, so adding "skip" leaves the caller's extraArgs unchanged; the row
        // stores those unchanged args.
        val extra = LinkedHashMap(extraArgs)
        // The first page (skip 0) sends no skip. Skip 100 on a paging catalog adds skip=100 to the
        // request.
        if (pages && skip > 0) extra["skip"] = skip.toString()
        val url = addonResourceUrl(addonBaseUrl, "catalog", type, catalogId, extra)
        val result = when (val fetched = safeApiCall(context) { api.getCatalog(url) }) {
            is NetworkResult.Success -> {
                val body = fetched.data
                val all = body.metas.orEmpty().mapNotNull { it.toDomain(type) }
                // The limit trims only the kept items: a null limit keeps all, and a negative one
                // keeps none. With 25 metas and limit 10, the row holds 10 items, but currentPage
                // advances by 25 and hasMore looks at all 25.
                val items = limit?.let { all.take(it.coerceAtLeast(0)) } ?: all
                // If the body has no hasMore, a paging catalog with a non-empty page reports more.
                // For example, 20 metas and pages true gives hasMore true; 0 metas gives false.
                NetworkResult.Success(
                    CatalogRow(
                        addonId = addonId,
                        addonName = addonName,
                        addonBaseUrl = addonBaseUrl,
                        catalogId = catalogId,
                        catalogName = catalogName,
                        apiType = type,
                        items = items,
                        hasMore = body.hasMore ?: (pages && all.isNotEmpty()),
                        currentPage = skip + all.size,
                        supportsSkip = pages,
                        extraArgs = extraArgs,
                    ),
                )
            }
            is NetworkResult.Error -> fetched
            // A Loading from the call is passed through as is.
            NetworkResult.Loading -> NetworkResult.Loading
        }
        // Only this one result follows the Loading emitted above.
        emit(result)
    }

    /** A library of a media server (whose addon base url names its connection), one page from [skip]. */
    private suspend fun serverCatalogPage(
        connectionId: String,
        addonBaseUrl: String,
        addonId: String,
        addonName: String,
        catalogId: String,
        catalogName: String,
        type: String,
        skip: Int,
        limit: Int?,
        extraArgs: Map<String, String>,
    ): NetworkResult<CatalogRow> =
        try {
            // When limit is null, the overload without a limit is used, so the page size is
            // whatever that call applies.
            val items = if (limit != null) {
                serverCatalog.catalog(connectionId, catalogId, skip, limit)
            } else {
                serverCatalog.catalog(connectionId, catalogId, skip)
            }
            // Server libraries always count as paging. An empty page sets hasMore false, and that
            // is what ends paging.
            NetworkResult.Success(
                CatalogRow(
                    addonId = addonId,
                    addonName = addonName,
                    addonBaseUrl = addonBaseUrl,
                    catalogId = catalogId,
                    catalogName = catalogName,
                    apiType = type,
                    items = items,
                    hasMore = items.isNotEmpty(),
                    currentPage = skip + items.size,
                    supportsSkip = true,
                    extraArgs = extraArgs,
                ),
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a cancelled collector is not turned into an error
            // row.
            throw e
        } catch (e: Exception) {
            // Any other exception becomes an Error whose localized text is picked by
            // serverFailure(e).messageRes().
            NetworkResult.Error(context.getString(serverFailure(e).messageRes()))
        }
}
