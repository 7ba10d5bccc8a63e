/*
 * Keeps two things per profile in preference stores: the library source mode under one feature and
 * the profile's own titles under another. The titles are one JSON string of StoredLibraryEntry
 * rows, decoded into LibraryEntry values on every snapshot. Writing encodes the whole list again,
 * so each write replaces every title at once.
 */
package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.domain.model.LibraryEntry
import com.sysalin.tv.domain.model.LibrarySourceMode
import com.sysalin.tv.domain.model.PosterShape
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** Library choices of the active profile. */
@Singleton
class LibraryPreferences @Inject constructor(
    private val factory: ProfileDataStoreFactory,
    private val profileManager: ProfileManager,
) {
    /** Where the library reads and writes; the app's own library until another is chosen. */
    val librarySourceMode: Flow<LibrarySourceMode> =
        factory.activeProfileData(profileManager, FEATURE).enumOf(LIBRARY_SOURCE_MODE, LibrarySourceMode.LOCAL)

    /**
     * Stores the entry's name under the same key librarySourceMode reads.
     */
    suspend fun setLibrarySourceMode(mode: LibrarySourceMode) {
        factory.editActiveProfile(profileManager, FEATURE) { it[LIBRARY_SOURCE_MODE] = mode.name }
    }

    /** The app's own library of the active profile, in the order the titles were added. */
    val localLibrary: Flow<List<LibraryEntry>> = factory.activeProfileData(profileManager, ENTRIES_FEATURE)
        .map { prefs -> prefs[LOCAL_LIBRARY_JSON]?.let { runCatching { json.decodeFromString<List<StoredLibraryEntry>>(it) }.getOrNull() }.orEmpty().map(StoredLibraryEntry::toEntry) }
        .distinctUntilChanged()

    /** Replaces the app's own library of [profileId] with [entries]. */
    suspend fun setLocalLibrary(profileId: Int, entries: List<LibraryEntry>) {
        // Writes to the store of profileId directly rather than to the active profile, so a list
        // can be saved for a profile that is not active. An empty list is stored as an empty JSON
        // array, which reads back as no titles.
        factory.get(profileId, ENTRIES_FEATURE).edit { prefs ->
            prefs[LOCAL_LIBRARY_JSON] = json.encodeToString(entries.map(StoredLibraryEntry::from))
        }
    }

    private companion object {
        const val FEATURE = "library"
        /** The titles, apart from the library choices: settings sync and copies take the choices only. */
        const val ENTRIES_FEATURE = "library_entries"
        val LIBRARY_SOURCE_MODE = stringPreferencesKey("library_source_mode")
        val LOCAL_LIBRARY_JSON = stringPreferencesKey("local_library_json")
        /**
         * Rows still decode when they carry fields StoredLibraryEntry lacks, and absent optional
         * fields take its defaults. A string that still fails to decode makes localLibrary emit an
         * empty list instead of failing.
         */
        val json = Json { ignoreUnknownKeys = true }
    }
}

@Serializable
private data class StoredLibraryEntry(
    val id: String,
    val type: String,
    val name: String,
    val poster: String? = null,
    val posterShape: PosterShape = PosterShape.POSTER,
    val background: String? = null,
    val logo: String? = null,
    val description: String? = null,
    val releaseInfo: String? = null,
    val imdbRating: Float? = null,
    val genres: List<String> = emptyList(),
    val addonBaseUrl: String? = null,
) {
    /**
     * LibraryEntry is built by position, so this order must match its constructor; several
     * neighbouring fields are String?, so a swap would still compile.
     */
    fun toEntry() = LibraryEntry(id, type, name, poster, posterShape, background, logo, description, releaseInfo, imdbRating, genres, addonBaseUrl)

    companion object {
        // Must list the same fields in the same order as toEntry for a title to round-trip
        // unchanged.
        fun from(entry: LibraryEntry) = StoredLibraryEntry(
            entry.id, entry.type, entry.name, entry.poster, entry.posterShape, entry.background, entry.logo,
            entry.description, entry.releaseInfo, entry.imdbRating, entry.genres, entry.addonBaseUrl,
        )
    }
}
