/*
 * Holds a stream shared in a party, decoded from JSON with snake_case keys, and converts it into
 * the app's Stream model, placing headers, size, binge group and filename in the behavior hints.
 */
package com.sysalin.tv.core.party

import com.sysalin.tv.domain.model.ProxyHeaders
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.domain.model.StreamBadge
import com.sysalin.tv.domain.model.StreamBehaviorHints
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only mediaKey and url are required when decoding; an object with just those keys gets empty
 * header maps and badges and a blank addon name and id.
 */
@Serializable
data class PartyStream(
    @SerialName("media_key") val mediaKey: String,
    val url: String,
    val headers: Map<String, String> = emptyMap(),
    @SerialName("response_headers") val responseHeaders: Map<String, String> = emptyMap(),
    val name: String? = null,
    val description: String? = null,
    @SerialName("addon_name") val addonName: String = "",
    @SerialName("addon_id") val addonId: String = "",
    @SerialName("addon_logo") val addonLogo: String? = null,
    val filename: String? = null,
    @SerialName("video_size") val videoSize: Long? = null,
    @SerialName("binge_group") val bingeGroup: String? = null,
    @SerialName("stream_type") val streamType: String? = null,
    val badges: List<StreamBadge> = emptyList()
) {
    /**
     * mediaKey and addonId are not copied into the result, and the country whitelist and
     * web-readiness hints are always null.
     */
    fun toStream(): Stream = Stream(
        name = name,
        description = description,
        url = url,
        behaviorHints = StreamBehaviorHints(
            proxyHeaders = ProxyHeaders(
                request = headers,
                response = responseHeaders,
            ),
            videoSize = videoSize,
            bingeGroup = bingeGroup,
            filename = filename,
            countryWhitelist = null,
            notWebReady = null,
        ),
        addonName = addonName,
        addonLogo = addonLogo,
        badges = badges,
    )
}
