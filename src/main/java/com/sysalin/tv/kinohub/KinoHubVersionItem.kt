package com.sysalin.tv.kinohub

import com.sysalin.tv.domain.model.Stream

/**
 * Доступная версия = поток + разобранное описание [KinoHubStreamInfo] +
 * нормализованный [spec].
 */
data class KinoHubVersionItem(
    val stream: Stream,
    val info: KinoHubStreamInfo,
    val spec: KinoHubVersionSpec.Spec,
)
