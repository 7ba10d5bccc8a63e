package com.sysalin.tv.data.repository

import android.content.Context
import com.sysalin.tv.core.tmdb.TmdbService
import com.sysalin.tv.data.local.MDBListSettingsDataStore
import com.sysalin.tv.data.mdblist.MdbListRatingsClient
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** MDBList ratings of titles, through [api] with the profile's MDBList settings. */
@Singleton
class MDBListRepository @Inject constructor(
    private val api: MdbListRatingsClient,
    private val settingsDataStore: MDBListSettingsDataStore,
    private val tmdbService: TmdbService,
    @ApplicationContext private val context: Context,
)
