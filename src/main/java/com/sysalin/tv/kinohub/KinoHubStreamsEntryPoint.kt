package com.sysalin.tv.kinohub

import com.sysalin.tv.domain.repository.StreamRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Entry point giving code outside injection access to the [StreamRepository]. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface KinoHubStreamsEntryPoint {
    /**
     * Resolved from the SingletonComponent graph, for example through EntryPointAccessors.
     */
    fun streamRepository(): StreamRepository
}
