package com.sysalin.tv.data.remote.supabase

import com.sysalin.tv.data.local.MemberCatalogStorage
import com.sysalin.tv.domain.model.UserProfile
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.storage.Storage
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** One avatar a profile can pick. [memberOnly] avatars need member access. */
data class AvatarCatalogItem(
    val id: String,
    val displayName: String,
    val category: String,
    val imageUrl: String,
    val memberOnly: Boolean = false,
)

/**
 * The avatar catalog of the backend: the `avatar_catalog` table, images in the public
 * `avatars` storage bucket. The catalog is read once per run and kept in memory.
 */
@Singleton
class AvatarRepository @Inject constructor(
    private val postgrest: Postgrest,
    private val storage: Storage,
    private val memberCatalogStorage: MemberCatalogStorage,
) {
    private val mutex = Mutex()
    private var cached: List<AvatarCatalogItem>? = null

    /** The avatars in catalog order; member-only ones only with [hasProfileAvatarAccess]. */
    suspend fun getAvatarCatalog(hasProfileAvatarAccess: Boolean = true): List<AvatarCatalogItem> {
        val catalog = mutex.withLock { cached ?: fetchCatalog().also { cached = it } }
        return if (hasProfileAvatarAccess) catalog else catalog.filterNot { it.memberOnly }
    }

    fun getAvatarImageUrl(avatarId: String, catalog: List<AvatarCatalogItem>): String? =
        catalog.firstOrNull { it.id == avatarId }?.imageUrl

    /** The profile's picture as a URL other devices can load: its own image, else its avatar's. */
    suspend fun shareableImageUrl(profile: UserProfile): String? {
        profile.avatarUrl?.takeIf { it.isNotBlank() }?.let { return it }
        val avatarId = profile.avatarId ?: return null
        return getAvatarImageUrl(avatarId, getAvatarCatalog())
    }

    /** The backend's catalog, kept as downloaded; without the backend, the one last downloaded. */
    private suspend fun fetchCatalog(): List<AvatarCatalogItem> {
        val body = try {
            postgrest.from(TABLE).select().data.also(memberCatalogStorage::saveAvatarCatalog)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            memberCatalogStorage.avatarCatalog() ?: throw e
        }
        val bucket = storage.from(BUCKET)
        return json.decodeFromString(ListSerializer(AvatarRow.serializer()), body)
            .sortedBy { it.sortOrder }
            .map { row ->
                AvatarCatalogItem(
                    id = row.id,
                    displayName = row.displayName,
                    category = row.category,
                    imageUrl = bucket.publicUrl(row.storagePath),
                    memberOnly = row.memberOnly,
                )
            }
    }

    @Serializable
    private data class AvatarRow(
        val id: String,
        @SerialName("display_name") val displayName: String = "",
        val category: String = "",
        @SerialName("storage_path") val storagePath: String,
        @SerialName("member_only") val memberOnly: Boolean = false,
        @SerialName("sort_order") val sortOrder: Int = 0,
    )

    private companion object {
        const val TABLE = "avatar_catalog"
        const val BUCKET = "avatars"
        val json = Json { ignoreUnknownKeys = true }
    }
}
