/*
 * Checks the About lists built by SupportersContributorsViewModel against the local servers. The
 * test starts the servers, signs in a test account and inserts a memberships row for that user. It
 * then builds the view model with repositories pointed at local endpoints and waits for a state
 * that has supporters. It checks the sponsor names, the first supporter, the merged contributor
 * list and the membership tier and start date.
 */
package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.repository.runOffMain
import com.sysalin.tv.core.auth.TestAccount
import com.sysalin.tv.data.remote.supabase.MembershipOverviewRemoteDataSource
import com.sysalin.tv.data.repository.GitHubContributorsRepository
import com.sysalin.tv.data.repository.MembershipOverviewRepository
import com.sysalin.tv.data.repository.SponsorsRepository
import com.sysalin.tv.data.repository.SupportersRepository
import com.sysalin.tv.core.network.ServiceEndpoints
import com.sysalin.tv.data.repository.localApi
import com.sysalin.tv.domain.model.MemberTier
import com.sysalin.tv.stubs.server.LocalServers
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The sponsors, the local supporters service's supporters, the contributors and the membership, as About lists them. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class SupportersContributorsViewModelTest {
    /**
     * Replaces the main dispatcher with an unconfined test dispatcher, so viewModelScope work
     * starts at once on the calling thread.
     */
    @Before
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun tearDown() {
        // The main dispatcher is reset and the servers stopped here, so both happen even when an
        // assertion fails.
        Dispatchers.resetMain()
        LocalServers.stop()
    }

    @Test
    fun sponsorsSupportersContributorsAndMembershipAreListed() = runOffMain {
        val account = TestAccount(LocalServers.start())
        val userId = account.signIn()
        // The row is inserted after sign-in because it needs the signed-in user's id.
        LocalServers.insertRow(
            "memberships",
            buildJsonObject {
                put("user_id", userId)
                put("tier", "supporter")
                put("member_since", "2025-03-01T00:00:00Z")
            },
        )
        val context = RuntimeEnvironment.getApplication()
        val viewModel = SupportersContributorsViewModel(
            context,
            SupportersRepository(context, localApi("supporters")),
            SponsorsRepository(),
            GitHubContributorsRepository(context, localApi("contributions"), ServiceEndpoints.serviceUrl("contributions")),
            MembershipOverviewRepository(account.authManager, MembershipOverviewRemoteDataSource(account.client.postgrest)),
        )

        // first suspends until a state has a non-empty supporters list and skips any earlier
        // states.
        val state = viewModel.uiState.first { it.supporters.isNotEmpty() }

        assertEquals(listOf("example_sponsor."), state.sponsors.map { it.displayName })
        assertEquals("Night Owls", state.supporters.first().name)
        // joel-a contributes to both repositories: listed once, with both counts.
        assertEquals(listOf("ines-v" to 412, "joel-a" to 283, "kasia-l" to 55, "noor-h" to 40), state.contributors.map { it.login to it.contributions })
        // membership is nullable; if it is missing, ?.tier gives null and the equality fails.
        assertEquals(MemberTier.SUPPORTER, state.membership?.tier)
        assertEquals("2025-03-01T00:00:00Z", state.membership?.memberSince)
    }
}
