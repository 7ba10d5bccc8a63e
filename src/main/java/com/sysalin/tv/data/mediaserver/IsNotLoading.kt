/*
 * Returns true unless the network result for the meta is still Loading.
 */
package com.sysalin.tv.data.mediaserver

import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.domain.model.Meta

internal fun isNotLoading(it: NetworkResult<Meta>): Boolean = it !is NetworkResult.Loading
