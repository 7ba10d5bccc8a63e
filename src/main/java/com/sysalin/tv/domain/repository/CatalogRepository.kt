package com.sysalin.tv.domain.repository

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.poster.CustomPosterScreen
import com.sysalin.tv.domain.model.CatalogRow
import kotlinx.coroutines.flow.Flow

interface CatalogRepository {
    /**
     * One page of an addon catalog: Loading, then the row or an error. [skip] is the offset of the
     * page; [extraArgs] are the catalog extras (search, genre, ...).
     */
    fun getCatalog(
        addonBaseUrl: String,
        addonId: String,
        addonName: String,
        catalogId: String,
        catalogName: String,
        type: String,
        skip: Int = 0,
        limit: Int? = null,
        extraArgs: Map<String, String> = emptyMap(),
        supportsSkip: Boolean = false,
        supportsExtraSkip: Boolean? = null,
        feedRequestScreen: CustomPosterScreen? = null,
    ): Flow<NetworkResult<CatalogRow>>
}
