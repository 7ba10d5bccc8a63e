package com.sysalin.tv.ui.screens.player

import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sysalin.tv.LocalServersAppTest
import com.sysalin.tv.MainActivity
import com.sysalin.tv.R
import com.sysalin.tv.SysalinApplication
import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.party.PartyRepository
import com.sysalin.tv.core.party.partyMediaKey
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.providers.builtin.Email
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The player route in the app (its Hilt graph, on the local backend of LocalServers): the controls'
 * party button opens the party panel, whose start button starts a party on the title playing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SysalinApplication::class, qualifiers = "w960dp-h540dp-land-television-xhdpi")
class PlayerPartyTest : LocalServersAppTest() {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun thePartyButtonOpensThePanelWhoseStartButtonStartsAPartyOnThisTitle() {
        // The player route's arguments, as the nav host hands them to the view model.
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("contentId", "tt9900001")
            .putExtra("contentType", "movie")
            .putExtra("title", "Film")
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            lateinit var party: PartyRepository
            lateinit var authManager: AuthManager
            scenario.onActivity { activity ->
                party = activity.partyRepository
                authManager = activity.authManager
                activity.setContent { PlayerScreen(onBack = {}) }
            }
            // The app signs in through the TV code flow only; the account is made on the app's own client.
            val auth = AuthManager::class.java.getDeclaredField("auth").apply { isAccessible = true }.get(authManager) as Auth
            runBlocking {
                auth.signUpWith(Email) {
                    email = "host-${UUID.randomUUID()}@sysalin.local"
                    password = "sysalin-test"
                }
            }
            compose.waitUntil(10_000) { party.canUse.value }

            val context = ApplicationProvider.getApplicationContext<android.content.Context>()
            compose.onNodeWithText(context.getString(R.string.party_title)).performClick()
            compose.onNodeWithText(context.getString(R.string.party_start_action)).performClick()
            compose.waitUntil(10_000) { party.state.value.party != null }

            val started = party.state.value.party!!
            assertTrue(started.isHost)
            assertEquals(partyMediaKey("movie", "tt9900001", null, null), started.media.key)
            assertEquals("Film", started.media.title)
            compose.onNodeWithText(context.getString(R.string.party_leave)).assertExists()
        }
    }
}
