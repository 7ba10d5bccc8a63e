package com.sysalin.tv.data.repository

import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.sync.SyncClientIdentity
import io.github.jan.supabase.postgrest.Postgrest
import javax.inject.Inject
import javax.inject.Singleton

/** Account sync calls on Supabase ([postgrest]) made as this device ([syncClientIdentity]). */
@Singleton
class SyncRepositoryImpl @Inject constructor(
    private val postgrest: Postgrest,
    private val authManager: AuthManager,
    private val syncClientIdentity: SyncClientIdentity,
)
