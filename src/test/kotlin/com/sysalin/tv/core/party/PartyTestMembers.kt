/*
 * Builds a complete PartyRepository that acts as one device, for the party tests. Each call signs
 * in a new TestAccount against the given backend. It then wires the repository from that account's
 * Supabase client and auth manager, the shared test profiles, and a device context of its own.
 * Several calls therefore behave as different devices and accounts on one backend.
 */
package com.sysalin.tv.core.party

import android.content.ContextWrapper
import android.content.SharedPreferences
import com.sysalin.tv.core.auth.TestAccount
import com.sysalin.tv.core.sync.SyncClientIdentity
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.MemberCatalogStorage
import com.sysalin.tv.data.remote.supabase.AvatarRepository
import com.sysalin.tv.domain.model.ServerConfiguration
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.realtime.realtime
import io.github.jan.supabase.storage.storage
import java.util.UUID

/**
 * A device of its own (Supabase client, signed-in account, device id) with the party repository,
 * on the backend at [url] (the local one, LocalServers).
 */
internal suspend fun partyMember(url: String, profiles: LocalStoreTestProfiles): PartyRepository {
    val account = TestAccount(url, profiles)
    account.signIn()
    val client = account.client
    // Every preferences file opened through this context gets the wrapper's random UUID appended
    // to its name. SyncClientIdentity, which is given this context, therefore never shares
    // preferences with another member.
    val device = object : ContextWrapper(account.context) {
        private val id = UUID.randomUUID()

        override fun getSharedPreferences(name: String?, mode: Int): SharedPreferences =
            super.getSharedPreferences("$name-$id", mode)
    }
    // Only SyncClientIdentity receives the per-device context. AvatarRepository's catalog storage
    // uses the account's context directly.
    return PartyRepository(
        PartyApi(client.postgrest),
        client.realtime,
        account.authManager,
        profiles.profileManager,
        AvatarRepository(client.postgrest, client.storage, MemberCatalogStorage(account.context)),
        SyncClientIdentity(device),
        ServerConfiguration(backendUrl = url, anonKey = "anon"),
    )
}
