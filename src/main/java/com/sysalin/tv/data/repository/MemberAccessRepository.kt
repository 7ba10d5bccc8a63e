package com.sysalin.tv.data.repository

import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.data.local.DebugSettingsDataStore
import com.sysalin.tv.data.local.MemberAccessDataStore
import com.sysalin.tv.data.remote.supabase.MemberAccessRemoteDataSource
import javax.inject.Inject
import javax.inject.Singleton

/** The signed-in account's member access, from [remoteDataSource], kept in [memberAccessDataStore]. */
@Singleton
class MemberAccessRepository @Inject constructor(
    private val authManager: AuthManager,
    private val debugSettingsDataStore: DebugSettingsDataStore,
    private val remoteDataSource: MemberAccessRemoteDataSource,
    private val memberAccessDataStore: MemberAccessDataStore,
)
