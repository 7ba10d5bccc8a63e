/*
 * Exposes the addon and stream repositories from Hilt's singleton component, so code that Hilt
 * does not inject can obtain them through this interface.
 */
package com.sysalin.tv.kinohub

import com.sysalin.tv.domain.repository.AddonRepository
import com.sysalin.tv.domain.repository.StreamRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** DI-точка входа для доступа к репозиториям аддонов и стримов. */
@EntryPoint
@InstallIn(SingletonComponent::class)
internal interface KinoHubAvailabilityEntryPoint {
    fun addonRepository(): AddonRepository
    fun streamRepository(): StreamRepository
}
