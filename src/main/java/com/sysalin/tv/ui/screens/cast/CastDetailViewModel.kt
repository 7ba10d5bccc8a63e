/*
 * Loads one person's TMDB profile and combined credits and turns them into role groups for the
 * cast page. load() fetches the person in the TMDB settings' language and tags cast credits as
 * ACTOR and crew credits by their job and department. It converts each credit to a catalog item,
 * lets KinoHubFilmography group the entries, and publishes the result in a single state update.
 * Alongside this, the init block keeps watchedIds in step with the set of fully watched series for
 * as long as the view model lives. toMetaPreview turns a credit into a movie or series item whose
 * id starts with "tmdb:".
 */
package com.sysalin.tv.ui.screens.cast

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.tmdb.TmdbMetadataService
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.TmdbSettingsDataStore
import com.sysalin.tv.data.local.WatchedSeriesStateHolder
import com.sysalin.tv.data.remote.dto.TmdbCreditDto
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.PersonRoleGroup
import com.sysalin.tv.domain.repository.WatchProgressRepository
import com.sysalin.tv.kinohub.KinoHubFilmography
import com.sysalin.tv.ui.components.posteroptions.PosterOptionsController
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * isLoading starts as true, so a freshly created model counts as loading until load() finishes.
 */
data class CastDetailUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val name: String = "",
    val biography: String? = null,
    val photo: String? = null,
    /** Credits by role ([PersonRoleGroup.role] is a [KinoHubFilmography.Role] name). */
    val roleGroups: List<PersonRoleGroup> = emptyList(),
    val selectedRoleIndex: Int = 0,
    /** Titles the profile has fully watched, for the posters' watched marks. */
    val watchedIds: Set<String> = emptySet(),
)

/** A person's page opened from a detail page's cast row: the route gives [KEY_PERSON_ID] and [KEY_NAME]. */
@HiltViewModel
class CastDetailViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val tmdbMetadataService: TmdbMetadataService,
    private val tmdbSettingsDataStore: TmdbSettingsDataStore,
    private val watchProgressRepository: WatchProgressRepository,
    private val watchedSeriesStateHolder: WatchedSeriesStateHolder,
    private val layoutPreferenceDataStore: LayoutPreferenceDataStore,
    val posterOptions: PosterOptionsController,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * The route argument may arrive as a String or as an Int, so both are tried; "123" gives 123.
     * Anything that cannot be read ends up as 0, which is still passed to the service.
     */
    val personId: Int = savedStateHandle.get<String>(KEY_PERSON_ID)?.toIntOrNull()
        ?: savedStateHandle.get<Int>(KEY_PERSON_ID) ?: 0

    /**
     * The name from the route is shown at once, before the person loads. load() keeps it when TMDB
     * returns no name.
     */
    private val _uiState = MutableStateFlow(CastDetailUiState(name = savedStateHandle.get<String>(KEY_NAME).orEmpty()))
    val uiState: StateFlow<CastDetailUiState> = _uiState.asStateFlow()

    /**
     * Both coroutines run in viewModelScope and are cancelled when the model is cleared. The
     * watched-ids collector never completes on its own.
     */
    init {
        load()
        viewModelScope.launch {
            watchedSeriesStateHolder.fullyWatchedSeriesIds.collect { ids -> _uiState.update { it.copy(watchedIds = ids) } }
        }
    }

    fun load() {
        viewModelScope.launch {
            // Clears an earlier error so that a retry shows loading rather than the old message.
            // Role groups already on screen stay until they are replaced.
            _uiState.update { it.copy(isLoading = true, error = null) }
            // The language is read once from the settings' current value, so a later language
            // change does not reload the page by itself.
            val person = tmdbMetadataService.person(personId, tmdbSettingsDataStore.settings.value.language)
            if (person == null) {
                _uiState.update { it.copy(isLoading = false, error = "Person $personId not found") }
                return@launch
            }
            val credits = person.combinedCredits
            // Every cast credit counts as acting, and cast entries come first in the list. Crew
            // credits whose job and department map to no Role are dropped.
            val entries = credits?.cast.orEmpty().map { it to KinoHubFilmography.Role.ACTOR } +
                credits?.crew.orEmpty().mapNotNull { credit ->
                    KinoHubFilmography.roleOf(credit.job, credit.department)?.let { credit to it }
                }
            val groups = KinoHubFilmography.group(
                entries.mapNotNull { (credit, role) ->
                    val preview = credit.toMetaPreview() ?: return@mapNotNull null
                    // Movies carry releaseDate and shows carry firstAirDate, so the first one
                    // present is used.
                    val date = KinoHubFilmography.parseDate(credit.releaseDate ?: credit.firstAirDate)
                    // A media type of "tv" marks the entry as a series.
                    KinoHubFilmography.Entry(preview.id, date, credit.mediaType == "tv", role, preview)
                },
                section = person.knownForDepartment,
                today = LocalDate.now(),
            ).map { (role, items) -> PersonRoleGroup(role.name, items) }
            // Selection goes back to the first tab, because the new group list may be shorter than
            // the old one.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    name = person.name ?: it.name,
                    biography = person.biography?.takeIf { bio -> bio.isNotBlank() },
                    photo = person.profilePath?.let { path -> "$TMDB_IMAGE_BASE/w300$path" },
                    roleGroups = groups,
                    selectedRoleIndex = 0,
                )
            }
        }
    }

    fun selectRole(index: Int) {
        // Clamps the index into the range of groups; for example, index 5 with 3 groups gives 2.
        // With no groups the upper bound is -1, which is raised to 0, so the index becomes 0.
        _uiState.update { it.copy(selectedRoleIndex = index.coerceIn(0, (it.roleGroups.size - 1).coerceAtLeast(0))) }
    }

    companion object {
        const val KEY_PERSON_ID = "personId"
        const val KEY_NAME = "name"
    }
}

/**
 * Base of TMDB image addresses. A size segment such as w300 and then the image path are appended
 * to it.
 */
internal const val TMDB_IMAGE_BASE = "https://image.tmdb.org/t/p"

/** A TMDB movie or show as a catalog item with a "tmdb:" id; null for other media. */
internal fun TmdbCreditDto.toMetaPreview(fallbackMediaType: String? = null): MetaPreview? {
    // The credit's own media type wins over the fallback. Any value other than movie or tv ends
    // the conversion with null.
    val type = when (mediaType ?: fallbackMediaType) {
        "movie" -> "movie"
        "tv" -> "series"
        else -> return null
    }
    // The title (movies) or the name (shows) is required, or the result is null. releaseInfo is
    // the first four characters of the date, so "2019-05-31" gives "2019". A vote average of 0 or
    // less counts as no rating.
    return MetaPreview(
        id = "tmdb:$id",
        apiType = type,
        name = title ?: name ?: return null,
        poster = posterPath?.let { "$TMDB_IMAGE_BASE/w342$it" },
        background = backdropPath?.let { "$TMDB_IMAGE_BASE/w1280$it" },
        description = overview,
        releaseInfo = (releaseDate ?: firstAirDate)?.take(4),
        released = releaseDate ?: firstAirDate,
        imdbRating = voteAverage?.takeIf { it > 0 },
    )
}
