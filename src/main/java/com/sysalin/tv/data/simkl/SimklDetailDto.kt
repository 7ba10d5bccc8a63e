package com.sysalin.tv.data.simkl

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Extended detail response that includes relationship arrays.
 */
@Serializable
internal data class SimklDetailDto(
    val similar: List<SimklRelatedItemDto>? = null,
    @SerialName("users_recommendations") val usersRecommendations: List<SimklRelatedItemDto>? = null
)
