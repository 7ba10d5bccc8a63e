/*
 * Moves a profile's library entries between the app and the backend through the sync_pull_library
 * and sync_push_library RPCs, both keyed by profile id. Each call first requires a full-account
 * sign-in and throws NotSignedInException before any network call otherwise. Entries cross the
 * wire as RemoteLibraryEntry, whose serial names are the JSON keys; toEntry and from convert to
 * and from LibraryEntry. A push also sends this client's id.
 */
package com.sysalin.tv.data.remote.supabase

import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.sync.NotSignedInException
import com.sysalin.tv.core.sync.SyncClientIdentity
import com.sysalin.tv.domain.model.AuthState
import com.sysalin.tv.domain.model.LibraryEntry
import com.sysalin.tv.domain.model.PosterShape
import io.github.jan.supabase.postgrest.Postgrest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** The account's copy of a profile's own library (the titles saved in the app). */
@Singleton
class SupabaseLibrarySyncRemoteDataSource @Inject constructor(
    private val authManager: AuthManager,
    private val postgrest: Postgrest,
    private val syncClientIdentity: SyncClientIdentity,
) {
    suspend fun pullLibrary(profileId: Int): List<LibraryEntry> {
        requireSignedIn()
        val body = postgrest.rpc("sync_pull_library", buildJsonObject { put("p_profile_id", profileId) }).data
        // A blank or JSON null body means nothing is stored and yields an empty list instead of a
        // decoding error.
        if (body.isBlank() || body.trim() == "null") return emptyList()
        return json.decodeFromString(ListSerializer(RemoteLibraryEntry.serializer()), body).map { it.toEntry() }
    }

    suspend fun pushLibrary(profileId: Int, entries: List<LibraryEntry>) {
        requireSignedIn()
        // The RPC's response body is not read here.
        postgrest.rpc(
            "sync_push_library",
            buildJsonObject {
                put("p_profile_id", profileId)
                put("p_client_id", syncClientIdentity.currentClientId())
                // Items go as a JSON array inside the params object, encoded with the same json
                // instance so its explicitNulls setting applies.
                put("p_items", json.encodeToJsonElement(ListSerializer(RemoteLibraryEntry.serializer()), entries.map(RemoteLibraryEntry::from)))
            },
        )
    }

    private fun requireSignedIn() {
        // Only AuthState.FullAccount passes, and any other state throws.
        if (authManager.authState.value !is AuthState.FullAccount) throw NotSignedInException()
    }

    private companion object {
        val json = Json {
            ignoreUnknownKeys = true
            // With explicitNulls off, null fields are left out of encoded items rather than
            // written as null.
            explicitNulls = false
        }
    }
}

/**
 * content_id, content_type and name must be present when decoding, while genres falls back to an
 * empty list.
 */
@Serializable
internal data class RemoteLibraryEntry(
    @SerialName("content_id") val id: String,
    @SerialName("content_type") val type: String,
    val name: String,
    val poster: String? = null,
    @SerialName("poster_shape") val posterShape: String? = null,
    val background: String? = null,
    val logo: String? = null,
    val description: String? = null,
    @SerialName("release_info") val releaseInfo: String? = null,
    @SerialName("imdb_rating") val imdbRating: Float? = null,
    val genres: List<String> = emptyList(),
    @SerialName("addon_base_url") val addonBaseUrl: String? = null,
) {
    fun toEntry() = LibraryEntry(
        id = id,
        type = type,
        name = name,
        poster = poster,
        posterShape = PosterShape.entries.firstOrNull { it.name == posterShape } ?: PosterShape.POSTER,
        background = background,
        logo = logo,
        description = description,
        releaseInfo = releaseInfo,
        imdbRating = imdbRating,
        genres = genres,
        addonBaseUrl = addonBaseUrl,
    )

    companion object {
        // Writes posterShape as its enum name, the exact form toEntry matches, so a shape survives
        // a push followed by a pull.
        fun from(entry: LibraryEntry) = RemoteLibraryEntry(
            id = entry.id,
            type = entry.type,
            name = entry.name,
            poster = entry.poster,
            posterShape = entry.posterShape.name,
            background = entry.background,
            logo = entry.logo,
            description = entry.description,
            releaseInfo = entry.releaseInfo,
            imdbRating = entry.imdbRating,
            genres = entry.genres,
            addonBaseUrl = entry.addonBaseUrl,
        )
    }
}
