package com.sysalin.tv.ui.screens.settings

import com.sysalin.tv.data.repository.runOffMain
import com.sysalin.tv.core.auth.TestAccount
import com.sysalin.tv.data.remote.supabase.MembershipOverviewRemoteDataSource
import com.sysalin.tv.data.repository.GitHubContributorsRepository
import com.sysalin.tv.data.repository.MembershipOverviewRepository
import com.sysalin.tv.data.repository.SponsorsRepository
import com.sysalin.tv.data.repository.SupportersRepository
import com.sysalin.tv.data.repository.localApi
import com.sysalin.tv.stubs.server.LocalServers
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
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

/** The sponsors and the local supporters service's supporters, as About lists them. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class SupportersContributorsViewModelTest {
    @Before
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun tearDown() {
        Dispatchers.resetMain()
        LocalServers.stop()
    }

    @Test
    fun sponsorsAndSupportersAreListed() = runOffMain {
        val account = TestAccount(LocalServers.start())
        val context = RuntimeEnvironment.getApplication()
        val viewModel = SupportersContributorsViewModel(
            context,
            SupportersRepository(context, localApi("supporters")),
            SponsorsRepository(),
            GitHubContributorsRepository(context, localApi("contributions"), ""),
            MembershipOverviewRepository(account.authManager, MembershipOverviewRemoteDataSource(account.client.postgrest)),
        )

        val state = viewModel.uiState.first { it.supporters.isNotEmpty() }

        assertEquals(listOf("example_sponsor."), state.sponsors.map { it.displayName })
        assertEquals("Night Owls", state.supporters.first().name)
    }
}
