package com.sysalin.tv.data.repository

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.data.local.DebugSettingsDataStore
import com.sysalin.tv.data.local.MemberAccessDataStore
import com.sysalin.tv.data.remote.supabase.MemberAccessRemoteDataSource
import com.sysalin.tv.domain.model.AuthState
import com.sysalin.tv.domain.model.MemberAccess
import com.sysalin.tv.domain.model.MemberTier
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** The signed-in account's member access, from [remoteDataSource], kept in [memberAccessDataStore]. */
@Singleton
class MemberAccessRepository @Inject constructor(
    private val authManager: AuthManager,
    private val debugSettingsDataStore: DebugSettingsDataStore,
    private val remoteDataSource: MemberAccessRemoteDataSource,
    private val memberAccessDataStore: MemberAccessDataStore,
) {
    /** The kept access: none until an account's access has been fetched; an unknown stored tier counts as none. */
    val memberAccess: Flow<MemberAccess> = memberAccessDataStore.dataStore.data
        .map { prefs ->
            MemberAccess(
                tier = prefs[TIER]?.let { raw -> MemberTier.entries.firstOrNull { it.name == raw } },
                entitlements = prefs[ENTITLEMENTS].orEmpty(),
            )
        }
        .distinctUntilChanged()

    /**
     * Follows the auth state: a signed-in account's access is fetched and kept (a failed fetch keeps
     * the last one), signing out drops it.
     */
    suspend fun refresh() {
        val access = when (authManager.authState.value) {
            AuthState.Loading -> return
            AuthState.SignedOut -> MemberAccess()
            is AuthState.FullAccount -> try {
                remoteDataSource.fetchMemberAccess()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                return
            }
        }
        memberAccessDataStore.dataStore.edit { prefs ->
            access.tier?.let { prefs[TIER] = it.name } ?: prefs.remove(TIER)
            prefs[ENTITLEMENTS] = access.entitlements
        }
    }

    private companion object {
        val TIER = stringPreferencesKey("tier")
        val ENTITLEMENTS = stringSetPreferencesKey("entitlements")
    }
}
