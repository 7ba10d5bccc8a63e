package com.sysalin.tv.data.local

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The member avatar and background catalogs as last downloaded. */
@Singleton
class MemberCatalogStorage @Inject constructor(
    @ApplicationContext private val context: Context,
)
