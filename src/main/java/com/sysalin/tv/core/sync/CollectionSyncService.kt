/*
 * Syncs a profile's Home collection folders with the account through Postgrest RPC calls. It
 * converts between the local CollectionFolder model and a serialisable RemoteCollection tree. A
 * push reads the current folders from the data store, maps every source to a kind-tagged
 * RemoteCollectionSource and sends them with the client id. A pull decodes the list and writes it
 * back only if the profile is still active. Without a full account, a push does nothing while a
 * pull fails with NotSignedInException.
 */
package com.sysalin.tv.core.sync

import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.data.local.CollectionsDataStore
import com.sysalin.tv.domain.model.AddonCatalogCollectionSource
import com.sysalin.tv.domain.model.CollectionFolder
import com.sysalin.tv.domain.model.CollectionSource
import com.sysalin.tv.domain.model.TmdbCollectionSource
import com.sysalin.tv.domain.model.TraktCollectionSource
import io.github.jan.supabase.postgrest.Postgrest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.put

/** Keeps a profile's Home collections (folders of catalogs) on the account. */
@Singleton
class CollectionSyncService @Inject constructor(
    private val postgrest: Postgrest,
    private val authManager: AuthManager,
    private val collectionsDataStore: CollectionsDataStore,
    private val profileManager: ProfileManager,
    private val syncClientIdentity: SyncClientIdentity,
) {
    private val latestPush = LatestPush("CollectionSync", "Collection push failed")

    /** Pushes the active profile's collections in the background; a newer call replaces it. */
    fun triggerPush() {
        // Checked before launching, so no background job starts without a full account;
        // pushToRemote checks again when it runs.
        if (!authManager.hasFullAccount()) return
        // The profile id is captured now, so switching profiles before the job runs does not
        // redirect this push.
        val profileId = profileManager.activeProfileId.value
        latestPush.launch { pushToRemote(profileId) }
    }

    suspend fun pushToRemote(profileId: Int = profileManager.activeProfileId.value): Result<Unit> = syncResult {
        if (!authManager.hasFullAccount()) return@syncResult
        // first() takes a single snapshot of the store's folders at push time.
        val collections = collectionsDataStore.collections.first().map(RemoteCollection::from)
        postgrest.syncRpc("sync_push_collections", profileId, syncClientIdentity.currentClientId()) {
            put("p_collections", syncJson.encodeToJsonElement(ListSerializer(RemoteCollection.serializer()), collections))
        }
    }

    /** Replaces the profile's collections with the account's; only while it is the active one. */
    suspend fun pullFromRemote(profileId: Int = profileManager.activeProfileId.value): Result<Unit> = syncResult {
        if (!authManager.hasFullAccount()) throw NotSignedInException()
        // A null result leaves the local collections untouched, while an empty list replaces them
        // with none.
        val remote = postgrest.syncPull("sync_pull_collections", profileId, ListSerializer(RemoteCollection.serializer()))
            ?: return@syncResult
        // Checked after the network call, because the active profile may change while the pull is
        // in flight.
        if (profileId != profileManager.activeProfileId.value) return@syncResult
        // Sources whose toSource returns null are dropped, so a folder can come back with fewer
        // sources than were pushed.
        collectionsDataStore.setCollections(remote.map { it.toCollectionFolder() })
    }
}

/**
 * Wire form of one folder; sources defaults to empty, so an entry sent without them still decodes.
 */
@Serializable
internal data class RemoteCollection(
    val id: String,
    val title: String,
    val sources: List<RemoteCollectionSource> = emptyList(),
) {
    fun toCollectionFolder() = CollectionFolder(id, title, sources.mapNotNull { it.toSource() })

    companion object {
        fun from(folder: CollectionFolder) =
            RemoteCollection(folder.id, folder.title, folder.sources.map(RemoteCollectionSource::from))
    }
}

/** One source, tagged by [kind] ("addon", "tmdb" or "trakt"); an unknown kind is skipped. */
@Serializable
internal data class RemoteCollectionSource(
    val kind: String,
    @SerialName("addon_id") val addonId: String? = null,
    val type: String? = null,
    @SerialName("catalog_id") val catalogId: String? = null,
    val genre: String? = null,
    @SerialName("collection_id") val collectionId: Int? = null,
    val username: String? = null,
    @SerialName("list_slug") val listSlug: String? = null,
    val name: String? = null,
) {
    /**
     * Each kind needs its own fields. An addon source missing catalog_id, or a trakt source
     * without list_slug, returns null rather than a half-filled source; genre and name stay
     * optional.
     */
    fun toSource(): CollectionSource? = when (kind) {
        KIND_ADDON -> if (addonId != null && type != null && catalogId != null) {
            AddonCatalogCollectionSource(addonId, type, catalogId, genre)
        } else {
            null
        }
        KIND_TMDB -> collectionId?.let { TmdbCollectionSource(it, name) }
        KIND_TRAKT -> if (username != null && listSlug != null) TraktCollectionSource(username, listSlug, name) else null
        else -> null
    }

    companion object {
        /**
         * These strings are stored on the account; changing one makes existing entries unknown, so
         * they are skipped on pull.
         */
        const val KIND_ADDON = "addon"
        const val KIND_TMDB = "tmdb"
        const val KIND_TRAKT = "trakt"

        /**
         * The when has no else branch, so it must cover every CollectionSource type; a new type
         * needs a branch here and a kind in toSource.
         */
        fun from(source: CollectionSource) = when (source) {
            is AddonCatalogCollectionSource -> RemoteCollectionSource(
                kind = KIND_ADDON,
                addonId = source.addonId,
                type = source.type,
                catalogId = source.catalogId,
                genre = source.genre,
            )
            is TmdbCollectionSource -> RemoteCollectionSource(KIND_TMDB, collectionId = source.collectionId, name = source.name)
            is TraktCollectionSource -> RemoteCollectionSource(
                kind = KIND_TRAKT,
                username = source.username,
                listSlug = source.listSlug,
                name = source.name,
            )
        }
    }
}
