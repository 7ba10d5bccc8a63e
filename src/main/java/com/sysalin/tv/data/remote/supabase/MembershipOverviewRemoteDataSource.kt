/*
 * Calls the get_membership_overview RPC, decodes the reply into a private row and maps it to
 * MembershipOverview, matching the tier name against MemberTier without regard to case.
 */
package com.sysalin.tv.data.remote.supabase

import com.sysalin.tv.domain.model.MemberTier
import io.github.jan.supabase.postgrest.Postgrest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** The signed-in account's membership as the supporters screen shows it. */
data class MembershipOverview(
    val tier: MemberTier?,
    /** ISO-8601 timestamps, null when unknown. */
    val memberSince: String?,
    val renewsAt: String?,
)

/** Reads the account's membership from the backend (`get_membership_overview`). */
@Singleton
class MembershipOverviewRemoteDataSource @Inject constructor(
    private val postgrest: Postgrest,
) {
    suspend fun fetchOverview(): MembershipOverview {
        val body = postgrest.rpc("get_membership_overview").data
        // A blank or JSON null body becomes an empty row, so the result has all three fields null
        // rather than failing.
        val row = if (body.isBlank() || body.trim() == "null") {
            OverviewRow()
        } else {
            json.decodeFromString(OverviewRow.serializer(), body)
        }
        // A tier string that names no MemberTier entry gives null, the same as a missing tier.
        return MembershipOverview(
            tier = MemberTier.entries.firstOrNull { it.name.equals(row.tier, ignoreCase = true) },
            memberSince = row.memberSince,
            renewsAt = row.renewsAt,
        )
    }

    @Serializable
    private data class OverviewRow(
        val tier: String? = null,
        @SerialName("member_since") val memberSince: String? = null,
        @SerialName("renews_at") val renewsAt: String? = null,
    )

    private companion object {
        /**
         * ignoreUnknownKeys lets the RPC return extra columns without breaking decoding.
         */
        val json = Json { ignoreUnknownKeys = true }
    }
}
