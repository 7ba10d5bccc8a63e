package com.sysalin.tv.core.recommendations

import android.content.Context
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Keeps the app's recommendations on the Android TV home screen, built by [programBuilder]. */
@Singleton
class TvRecommendationManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val programBuilder: ProgramBuilder,
    private val layoutPreferenceDataStore: LayoutPreferenceDataStore,
)
