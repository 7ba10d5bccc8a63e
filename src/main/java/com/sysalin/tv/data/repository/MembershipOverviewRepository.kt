package com.sysalin.tv.data.repository

import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.data.remote.supabase.MembershipOverview
import com.sysalin.tv.data.remote.supabase.MembershipOverviewRemoteDataSource
import com.sysalin.tv.domain.model.AuthState
import javax.inject.Inject
import javax.inject.Singleton

/** The signed-in account's membership overview, from [remoteDataSource]. */
@Singleton
class MembershipOverviewRepository @Inject constructor(
    private val authManager: AuthManager,
    private val remoteDataSource: MembershipOverviewRemoteDataSource,
) {
    /** The overview as the backend gives it; null when no account is signed in. */
    suspend fun getOverview(): Result<MembershipOverview?> = runCatching {
        if (authManager.authState.value is AuthState.FullAccount) remoteDataSource.fetchOverview() else null
    }
}
