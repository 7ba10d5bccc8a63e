/*
 * Tests the tracking-service sign-ins and the MDBList-backed Library against local servers, using
 * view models taken from a created MainActivity. signIn starts the device-code flow, waits for a
 * code in the account state, and opens the verification URL with the user code as a query
 * parameter, expecting HTTP 200. It then waits for the account to be signed in as "viewer". The
 * Library tests sign in to MDBList, switch the library source, and check tabs, sort orders, the
 * list editor and the Edit list button. All waiting goes through eventually, which advances the
 * main looper.
 */
package com.sysalin.tv.ui.screens.settings

import android.os.Looper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
import com.sysalin.tv.LocalServersAppTest
import com.sysalin.tv.MainActivity
import com.sysalin.tv.SysalinApplication
import com.sysalin.tv.domain.model.LibrarySourceMode
import com.sysalin.tv.stubs.keystore.AndroidKeyStoreStandIn
import com.sysalin.tv.ui.screens.library.LibraryScreen
import com.sysalin.tv.ui.screens.library.LibraryServersViewModel
import com.sysalin.tv.ui.screens.library.LibrarySortMode
import com.sysalin.tv.ui.screens.library.LibraryViewModel
import com.sysalin.tv.ui.theme.SysalinTheme
import java.time.Duration
import kotlinx.coroutines.flow.StateFlow
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The tracking services against their local replacements, through the app's own component: each
 * sign-in of the Tracking section (the code shown is approved on its verification page), and the
 * jobs that run once signed in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SysalinApplication::class)
class TrackingServicesTest : LocalServersAppTest() {
    /**
     * A plain compose rule: content is set only by the test that renders LibraryScreen.
     */
    @get:Rule
    val compose = createComposeRule()

    private lateinit var viewModels: ViewModelProvider

    @Before
    fun setUp() {
        // AndroidKeyStoreStandIn is installed before the activity is built.
        AndroidKeyStoreStandIn.install()
        // The activity is only created, not started or resumed. The provider is scoped to it, so
        // asking twice for the same class within a test gives the same view model.
        viewModels = ViewModelProvider(Robolectric.buildActivity(MainActivity::class.java).create().get())
    }

    @Test
    fun traktSignsInWithTheApprovedCodeAndOut() {
        val viewModel = viewModels[TraktViewModel::class.java]
        signIn(viewModel.account, viewModel::startSignIn)

        viewModel.signOut()
        // Sign-out is asynchronous, so the account state is polled until it is no longer signed
        // in.
        await(viewModel.account) { !it.signedIn }
    }

    @Test
    fun simklSignsInWithTheApprovedPin() {
        val viewModel = viewModels[SimklSettingsViewModel::class.java]
        signIn(viewModel.account, viewModel::startSignIn)
    }

    @Test
    fun mdbListSignsInWithTheApprovedCode() {
        val viewModel = viewModels[MdbListTrackerViewModel::class.java]
        signIn(viewModel.account, viewModel::startSignIn)
    }

    @Test
    fun theLibraryShowsTheChosenServicesListsInTheChosenOrderAndItsEditorMakesAndRenamesAList() {
        val library = mdbListLibrary()
        // The watchlist, named by the app, then the account's lists.
        eventually { library.uiState.value.tabs.drop(1).map { it.title } == listOf("Weekend") }
        // tabs[1] is the first account list, "Weekend".
        library.selectTab(library.uiState.value.tabs[1].key)
        eventually { library.uiState.value.entries.size == 3 }
        assertEquals(listOf("The Orchard Year", "Signal Tower", "Fox at the Window"), library.uiState.value.entries.map { it.name })
        // The expected order holds only if a leading "The" is ignored: Signal (S), Orchard (O),
        // Fox (F). The state is read right away, so sorting must apply synchronously.
        library.setSortMode(LibrarySortMode.TITLE_DESCENDING)
        assertEquals(listOf("Signal Tower", "The Orchard Year", "Fox at the Window"), library.uiState.value.entries.map { it.name })
        // LIST_ORDER must bring back the list's own order.
        library.setSortMode(LibrarySortMode.LIST_ORDER)
        assertEquals(listOf("The Orchard Year", "Signal Tower", "Fox at the Window"), library.uiState.value.entries.map { it.name })

        // With no tab passed, the editor creates a new list, which must appear after "Weekend".
        library.openListEditor()
        library.updateEditor { it.copy(name = "picks") }
        library.submitListEditor()
        eventually { library.uiState.value.tabs.drop(1).map { it.title } == listOf("Weekend", "picks") }
        // tabs[2] is the newly made "picks"; passing it opens the editor on that list, so
        // submitting renames it.
        library.openListEditor(library.uiState.value.tabs[2])
        library.updateEditor { it.copy(name = "best picks") }
        library.submitListEditor()
        eventually { library.uiState.value.tabs.drop(1).map { it.title } == listOf("Weekend", "best picks") }
    }

    @Test
    fun theLibraryOffersEditListOnTheUsersOwnListNotOnTheWatchlist() {
        val library = mdbListLibrary()
        // The account's lists must be loaded before the screen is composed.
        eventually { library.uiState.value.tabs.size > 1 }
        compose.setContent {
            // The navigation callbacks do nothing; only the rendered buttons are checked.
            SysalinTheme { LibraryScreen({ _, _, _ -> }, { _, _ -> }, { _, _ -> }, library, viewModels[LibraryServersViewModel::class.java]) }
        }

        compose.onNodeWithText("Watchlist").assertExists()
        compose.onNodeWithText("Create list").assertExists()
        // The first tab, the watchlist, is selected at first, and it must not offer Edit list.
        compose.onNodeWithText("Edit list").assertDoesNotExist()
        library.selectTab(library.uiState.value.tabs[1].key)
        compose.onNodeWithText("Edit list").assertExists()
    }

    /** The Library, signed in to MDBList and its library chosen. */
    private fun mdbListLibrary(): LibraryViewModel {
        val account = viewModels[MdbListTrackerViewModel::class.java]
        signIn(account.account, account::startSignIn)
        // apply returns the same view model after its source is set to MDBList.
        return viewModels[LibraryViewModel::class.java].apply { setSourceMode(LibrarySourceMode.MDBLIST) }
    }

    /**
     * Starts a sign-in; the user opens the verification page with the code the TV shows, and the
     * account "viewer" is signed in.
     */
    private fun signIn(account: StateFlow<TrackingAccountState>, start: () -> Unit) {
        start()
        val code = await(account) { it.code != null }.code!!
        // Adds the code the TV shows as the "code" query parameter, which approves it on the
        // verification page.
        val page = code.verificationUrl.toHttpUrl().newBuilder().addQueryParameter("code", code.userCode).build()
        OkHttpClient().newCall(Request.Builder().url(page).build()).execute().use { assertEquals(200, it.code) }
        await(account) { it.signedIn && it.username == "viewer" }
    }

    /**
     * Returns a fresh read of the state after the predicate passed, not the value the predicate
     * saw.
     */
    private fun await(state: StateFlow<TrackingAccountState>, done: (TrackingAccountState) -> Boolean): TrackingAccountState {
        eventually { done(state.value) }
        return state.value
    }

    /** Runs the main looper (the view models' scopes, their poll delays) until [done] holds. */
    private fun eventually(done: () -> Boolean) {
        // The 20-second deadline is wall-clock time. Each round advances the main looper by 100 ms
        // of virtual time and then sleeps 10 ms of real time, so work on other threads can
        // progress.
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        // Reached only when the deadline passes without done ever returning true.
        throw AssertionError("not reached")
    }
}
