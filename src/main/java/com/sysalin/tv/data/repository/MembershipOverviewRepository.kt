package com.sysalin.tv.data.repository

import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.data.remote.supabase.MembershipOverviewRemoteDataSource
import javax.inject.Inject
import javax.inject.Singleton

/** The signed-in account's membership overview, from [remoteDataSource]. */
@Singleton
class MembershipOverviewRepository @Inject constructor(
    private val authManager: AuthManager,
    private val remoteDataSource: MembershipOverviewRemoteDataSource,
)
