/*
 * Loads the credits page's data once, when the view model is created, and publishes it as one
 * immutable SupportersContributorsUiState. The four repository calls run one after another in a
 * single coroutine, and the state is replaced only after all of them have returned, so the screen
 * goes straight from the empty default to the full result with no partial step. Every failure is
 * absorbed: a failed list becomes empty and a failed membership becomes null.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.content.Context
import com.sysalin.tv.data.remote.dto.ContributorDto
import com.sysalin.tv.data.remote.dto.SupporterDto
import com.sysalin.tv.data.remote.supabase.MembershipOverview
import com.sysalin.tv.data.repository.DevelopmentSponsor
import com.sysalin.tv.data.repository.GitHubContributorsRepository
import com.sysalin.tv.data.repository.MembershipOverviewRepository
import com.sysalin.tv.data.repository.SponsorsRepository
import com.sysalin.tv.data.repository.SupportersRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The supporters and contributors screen: the development sponsors, the app's supporters, the
 * project's contributors and the signed-in account's membership.
 */
@HiltViewModel
class SupportersContributorsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val supportersRepository: SupportersRepository,
    private val sponsorsRepository: SponsorsRepository,
    private val gitHubContributorsRepository: GitHubContributorsRepository,
    private val membershipOverviewRepository: MembershipOverviewRepository,
) : ViewModel() {
    /**
     * Starts as the all-empty state, which the screen renders until loading completes.
     */
    private val _uiState = MutableStateFlow(SupportersContributorsUiState())
    val uiState: StateFlow<SupportersContributorsUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // getOrDefault turns a failed Result into an empty list, so one unavailable source
            // does not stop the others from showing.
            val sponsors = sponsorsRepository.getSponsors().getOrDefault(emptyList())
            val supporters = supportersRepository.getSupporters().getOrDefault(emptyList())
            val contributors = gitHubContributorsRepository.getContributors().getOrDefault(emptyList())
            // Sponsors are sorted by contributions, largest first, while supporters and
            // contributors keep the order their repositories returned. The membership call runs
            // last, while this state is being built, and a failure there yields null, which hides
            // the membership section.
            _uiState.value = SupportersContributorsUiState(
                sponsors = sponsors.sortedByDescending { it.contributions },
                supporters = supporters,
                contributors = contributors,
                membership = membershipOverviewRepository.getOverview().getOrNull(),
            )
        }
    }
}

/**
 * The default values double as the loading state, and a null membership means none was loaded.
 */
data class SupportersContributorsUiState(
    val sponsors: List<DevelopmentSponsor> = emptyList(),
    val supporters: List<SupporterDto> = emptyList(),
    val contributors: List<ContributorDto> = emptyList(),
    val membership: MembershipOverview? = null,
)
