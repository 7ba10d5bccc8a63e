package com.sysalin.tv.data.remote.supabase

import com.sysalin.tv.domain.model.MemberAccess
import com.sysalin.tv.domain.model.MemberTier
import io.github.jan.supabase.postgrest.Postgrest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The member status of the signed-in account as the backend grants it (`get_member_access`):
 * its tier and entitlements. Nothing here grants access; an unknown tier counts as none.
 */
@Singleton
class MemberAccessRemoteDataSource @Inject constructor(
    private val postgrest: Postgrest,
) {
    suspend fun fetchMemberAccess(): MemberAccess {
        val body = postgrest.rpc("get_member_access").data
        if (body.isBlank() || body.trim() == "null") return MemberAccess()
        val row = json.decodeFromString(MemberAccessRow.serializer(), body)
        return MemberAccess(
            tier = MemberTier.entries.firstOrNull { it.name.equals(row.tier, ignoreCase = true) },
            entitlements = row.entitlements.toSet(),
        )
    }

    @Serializable
    private data class MemberAccessRow(
        val tier: String? = null,
        val entitlements: List<String> = emptyList(),
    )

    private companion object {
        val json = Json { ignoreUnknownKeys = true }
    }
}
