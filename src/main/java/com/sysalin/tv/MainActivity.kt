package com.sysalin.tv

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import androidx.metrics.performance.JankStats
import com.sysalin.tv.core.auth.AuthManager
import com.sysalin.tv.core.auth.DeviceSessionRegistration
import com.sysalin.tv.core.deeplink.DeepLinkHandler
import com.sysalin.tv.core.party.PartyRepository
import com.sysalin.tv.core.player.ExternalPlaybackTracker
import com.sysalin.tv.core.player.TrailerPlayerPool
import com.sysalin.tv.core.profile.ProfileManager
import com.sysalin.tv.core.sync.ProfileSyncService
import com.sysalin.tv.core.sync.StartupSyncService
import com.sysalin.tv.core.sync.androidtv.AndroidTvChannelSyncService
import com.sysalin.tv.core.tracking.TrackingProgressRefreshCoordinator
import com.sysalin.tv.data.local.AppOnboardingDataStore
import com.sysalin.tv.data.local.AuthSessionNoticeDataStore
import com.sysalin.tv.data.local.ExperienceModeDataStore
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.local.ThemeDataStore
import com.sysalin.tv.data.remote.supabase.AvatarRepository
import com.sysalin.tv.data.remote.supabase.ProfileBackgroundRepository
import com.sysalin.tv.data.repository.MemberAccessRepository
import com.sysalin.tv.data.repository.TrackingAddonConsentController
import com.sysalin.tv.domain.repository.AddonRepository
import com.sysalin.tv.ui.screens.ambient.AmbientIdleController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The one activity. Hilt_MainActivity injects the fields below (MainActivity_MembersInjector, in
 * this order) as soon as the context is available, before onCreate's body runs. The activity holds
 * what outlives the composition and what the root pieces read: the pending app link and launch
 * intent, the time of the last app link or launch and the ambient-mode idle controller. The screen
 * itself is [MainScreen].
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject lateinit var themeDataStore: ThemeDataStore
    @Inject lateinit var layoutPreferenceDataStore: LayoutPreferenceDataStore
    @Inject lateinit var experienceModeDataStore: ExperienceModeDataStore
    @Inject lateinit var memberAccessRepository: MemberAccessRepository
    @Inject lateinit var addonRepository: AddonRepository
    @Inject lateinit var trackingProgressRefreshCoordinator: TrackingProgressRefreshCoordinator
    @Inject lateinit var startupSyncService: StartupSyncService
    @Inject lateinit var androidTvChannelSyncService: AndroidTvChannelSyncService
    @Inject lateinit var profileSyncService: ProfileSyncService
    @Inject lateinit var profileManager: ProfileManager
    @Inject lateinit var authManager: AuthManager
    @Inject lateinit var deviceSessionRegistration: DeviceSessionRegistration
    @Inject lateinit var authSessionNoticeDataStore: AuthSessionNoticeDataStore
    @Inject lateinit var appOnboardingDataStore: AppOnboardingDataStore
    @Inject lateinit var avatarRepository: AvatarRepository
    @Inject lateinit var profileBackgroundRepository: ProfileBackgroundRepository
    @Inject lateinit var trailerPlayerPool: TrailerPlayerPool
    @Inject lateinit var externalPlaybackTracker: ExternalPlaybackTracker
    @Inject lateinit var deepLinkHandler: DeepLinkHandler
    @Inject lateinit var trackingAddonConsentController: TrackingAddonConsentController
    @Inject lateinit var partyRepository: PartyRepository

    /** Feeds ambient mode: every key is an interaction, and a key press closes the overlay. */
    val ambientIdleController = AmbientIdleController()

    /** An app link (sysalin://, stremio://) waiting for the main screen to act on it. */
    val pendingDeepLinkUrl: MutableState<String?> = mutableStateOf(null)

    /** A home-channel program click that arrived while the app was running. */
    val pendingLaunchIntent: MutableState<Intent?> = mutableStateOf(null)

    /**
     * When the last app link or content launch arrived; the Kino Hub hero holds back for a while
     * after it, so the page it opens stays.
     */
    var khDeepLinkAt: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity has acted on its launch intent already.
        val launch = if (savedInstanceState == null) intent else null
        launch?.let(::acceptLink)
        val launchParams = launch?.let(LaunchParams::from)
        setContent { MainScreen(activity = this, launchParams = launchParams) }
        // Frame metrics of the window (its decor view is made by setContent): each frame carries
        // the states the screens tag (the route, Home's scrolling and hero); a janky one is logged.
        JankStats.createAndTrack(window) { frame -> if (frame.isJank) Timber.tag("Jank").w("Janky frame: %s", frame) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        acceptLink(intent)
        if (intent.hasExtra("contentId")) pendingLaunchIntent.value = intent
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (ambientIdleController.consumeKeyEvent(event)) return true
        return super.dispatchKeyEvent(event)
    }

    /**
     * The external player ExternalPlaybackTracker opens asks to return its result
     * ("return_result"), so it is started for one; see [onActivityResult].
     */
    @Deprecated("Deprecated in ComponentActivity")
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        val externalPlayer = requestCode < 0 && intent.getBooleanExtra("return_result", false)
        super.startActivityForResult(intent, if (externalPlayer) EXTERNAL_PLAYER_REQUEST else requestCode, options)
    }

    /**
     * The external player came back with where it stopped (in ms: "position"/"duration", or
     * "extra_position"/"extra_duration"; 0 when it reports none): the tracker saves the progress
     * and offers the next episode ([observeAutoPlayNext]).
     */
    @Deprecated("Deprecated in ComponentActivity")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != EXTERNAL_PLAYER_REQUEST) return
        fun millis(vararg names: String) = names.firstNotNullOfOrNull { (data?.extras?.get(it) as? Number)?.toLong() } ?: 0L
        lifecycleScope.launch {
            externalPlaybackTracker.onPlaybackReturned(millis("position", "extra_position"), millis("duration", "extra_duration"))
        }
    }

    private fun acceptLink(intent: Intent) {
        if (intent.hasExtra("contentId")) khDeepLinkAt = System.currentTimeMillis()
        val url = intent.dataString ?: return
        khDeepLinkAt = System.currentTimeMillis()
        pendingDeepLinkUrl.value = url
    }
}

/** The request code the external player is started with. */
private const val EXTERNAL_PLAYER_REQUEST = 4_201

/** The content the activity was started for (a home-channel program or a launcher shortcut). */
internal data class LaunchParams(
    val contentId: String?,
    val contentType: String?,
    val mode: String?,
    val videoId: String?,
    val name: String?,
    val poster: String?,
    val backdrop: String?,
    val logo: String?,
    val season: Int?,
    val episode: Int?,
    val episodeTitle: String?,
) {
    companion object {
        fun from(intent: Intent): LaunchParams? {
            if (!intent.hasExtra("contentId")) return null
            return LaunchParams(
                contentId = intent.getStringExtra("contentId"),
                contentType = intent.getStringExtra("contentType"),
                mode = intent.getStringExtra("mode"),
                videoId = intent.getStringExtra("videoId"),
                name = intent.getStringExtra("name"),
                poster = intent.getStringExtra("poster"),
                backdrop = intent.getStringExtra("backdrop"),
                logo = intent.getStringExtra("logo"),
                season = intent.getIntExtra("season", -1).takeIf { it >= 0 },
                episode = intent.getIntExtra("episode", -1).takeIf { it >= 0 },
                episodeTitle = intent.getStringExtra("episodeTitle"),
            )
        }
    }
}
