package com.sysalin.tv.data.local

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Which profiles are locked by a PIN on this device. */
@Singleton
class ProfileLockStateDataStore @Inject constructor(
    @ApplicationContext private val context: Context,
)
