package com.sysalin.tv.data.repository

import android.content.Context
import com.sysalin.tv.data.remote.api.SupportersApi
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The app's supporters, from [api]. */
@Singleton
class SupportersRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: SupportersApi,
)
