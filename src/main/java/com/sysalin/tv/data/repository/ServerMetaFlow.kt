/*
 * Loads Meta for a media server item, keyed in serverMetaCache by the ref's encoded token. A fresh
 * cache hit emits only Success. Otherwise Loading is emitted, then the details from serverCatalog,
 * which are cached on success. On failure an Error carries a localized message.
 */
package com.sysalin.tv.data.repository

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.data.mediaserver.ServerItemRef
import com.sysalin.tv.data.mediaserver.messageRes
import com.sysalin.tv.data.mediaserver.serverFailure
import com.sysalin.tv.domain.model.Meta
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun MetaRepositoryImpl.serverMetaFlow(ref: ServerItemRef): Flow<NetworkResult<Meta>> = flow {
    val token = ref.encode()
    // Expired entries stay in the map until a successful load overwrites them.
    serverMetaCache[token]?.takeIf { !it.isExpired() }?.let { cached ->
        emit(NetworkResult.Success(cached.meta))
        return@flow
    }
    emit(NetworkResult.Loading)
    val meta = try {
        serverCatalog.details(ref).meta
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        emit(NetworkResult.Error(message = context.getString(serverFailure(e).messageRes())))
        return@flow
    }
    // Cache server details for one minute.
    serverMetaCache[token] = MetaRepositoryImpl.CachedMeta(meta, System.currentTimeMillis() + 60_000L)
    emit(NetworkResult.Success(meta))
}
