package com.sysalin.tv.data.local

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.sync.RemoteCollection
import com.sysalin.tv.domain.model.CollectionFolder
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** The Home collections (folders of catalogs) of the active profile. */
@Singleton
class CollectionsDataStore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /** The folders in their order; an unreadable value counts as none. */
    val collections: Flow<List<CollectionFolder>> = factory.activeProfileData(profileManager, FEATURE)
        .map { prefs -> prefs[COLLECTIONS]?.let { runCatching { collectionsFromJson(it) }.getOrNull() }.orEmpty() }
        .distinctUntilChanged()

    suspend fun setCollections(collections: List<CollectionFolder>) {
        factory.editActiveProfile(profileManager, FEATURE) { it[COLLECTIONS] = collectionsToJson(collections) }
    }

    private companion object {
        const val FEATURE = "collections"
        val COLLECTIONS = stringPreferencesKey("collections")
    }
}

private val collectionsJson = Json { ignoreUnknownKeys = true; explicitNulls = false }

/** The folders as the JSON list the account sync and the phone page use. */
fun collectionsToJson(collections: List<CollectionFolder>): String =
    collectionsJson.encodeToString(ListSerializer(RemoteCollection.serializer()), collections.map(RemoteCollection::from))

/** Reads a folder list written by [collectionsToJson]; throws on malformed JSON. */
fun collectionsFromJson(json: String): List<CollectionFolder> =
    collectionsJson.decodeFromString(ListSerializer(RemoteCollection.serializer()), json).map { it.toCollectionFolder() }
