package com.sysalin.tv.core.di

import com.sysalin.tv.core.tracking.TrackingHistoryWriter
import com.sysalin.tv.core.tracking.TrackingLibraryProvider
import com.sysalin.tv.core.tracking.TrackingProgressProvider
import com.sysalin.tv.core.tracking.TrackingProvider
import com.sysalin.tv.data.mdblist.MdbListTrackingHistoryWriter
import com.sysalin.tv.data.mdblist.MdbListTrackingLibraryProvider
import com.sysalin.tv.data.mdblist.MdbListTrackingProgressProvider
import com.sysalin.tv.data.mdblist.MdbListTrackingProvider
import com.sysalin.tv.data.repository.TraktTrackingHistoryWriter
import com.sysalin.tv.data.repository.TraktTrackingLibraryProvider
import com.sysalin.tv.data.repository.TraktTrackingProgressProvider
import com.sysalin.tv.data.repository.TraktTrackingProvider
import com.sysalin.tv.data.simkl.AndroidSimklAuthStorage
import com.sysalin.tv.data.simkl.SimklApiSyncRemote
import com.sysalin.tv.data.simkl.SimklAuthStorage
import com.sysalin.tv.data.simkl.SimklLibraryService
import com.sysalin.tv.data.simkl.SimklSyncRemote
import com.sysalin.tv.data.simkl.SimklTrackingHistoryWriter
import com.sysalin.tv.data.simkl.SimklTrackingProgressProvider
import com.sysalin.tv.data.simkl.SimklTrackingProvider

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet

import javax.inject.Singleton

/**
 * The tracking services (MDBList, Trakt, Simkl), each added to the sets the tracking registries
 * take, and the Simkl interfaces bound to their Android/API implementations.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class TrackingModule {
    @Binds
    @Singleton
    abstract fun bindSimklSyncRemote(impl: SimklApiSyncRemote): SimklSyncRemote

    @Binds
    abstract fun bindSimklAuthStorage(impl: AndroidSimklAuthStorage): SimklAuthStorage

    @Binds
    @IntoSet
    abstract fun bindMdbListTrackingProvider(impl: MdbListTrackingProvider): TrackingProvider

    @Binds
    @IntoSet
    abstract fun bindTraktTrackingProvider(impl: TraktTrackingProvider): TrackingProvider

    @Binds
    @IntoSet
    abstract fun bindSimklTrackingProvider(impl: SimklTrackingProvider): TrackingProvider

    @Binds
    @IntoSet
    abstract fun bindMdbListProgressProvider(impl: MdbListTrackingProgressProvider): TrackingProgressProvider

    @Binds
    @IntoSet
    abstract fun bindTraktProgressProvider(impl: TraktTrackingProgressProvider): TrackingProgressProvider

    @Binds
    @IntoSet
    abstract fun bindSimklProgressProvider(impl: SimklTrackingProgressProvider): TrackingProgressProvider

    @Binds
    @IntoSet
    abstract fun bindMdbListHistoryWriter(impl: MdbListTrackingHistoryWriter): TrackingHistoryWriter

    @Binds
    @IntoSet
    abstract fun bindTraktHistoryWriter(impl: TraktTrackingHistoryWriter): TrackingHistoryWriter

    @Binds
    @IntoSet
    abstract fun bindSimklHistoryWriter(impl: SimklTrackingHistoryWriter): TrackingHistoryWriter

    @Binds
    @IntoSet
    abstract fun bindMdbListLibraryProvider(impl: MdbListTrackingLibraryProvider): TrackingLibraryProvider

    @Binds
    @IntoSet
    abstract fun bindTraktLibraryProvider(impl: TraktTrackingLibraryProvider): TrackingLibraryProvider

    @Binds
    @IntoSet
    abstract fun bindSimklLibraryProvider(impl: SimklLibraryService): TrackingLibraryProvider
}
