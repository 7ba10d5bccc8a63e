/*
 * Builds the app's root Compose UI. MainScreen collects the activity's preference, auth, profile
 * and addon flows, derives a StartupDestination from them on every composition, and draws the
 * matching screen (profile selection, addon setup or the shell) with the splash fading out on top.
 * MainShell owns the navigation controller and the sidebar. Key handlers run before and after the
 * page, and they and the sidebar's callbacks only set flags such as pendingSidebarFocusRequest,
 * sidebarCollapsePending and pendingContentFocusTransfer. LaunchedEffects consume those flags and
 * move focus, using focusContent, which retries frame by frame until the page accepts focus.
 * Sidebar and SidebarEntry draw the entries, and profileColor turns a stored hex string into a
 * colour.
 */
package com.sysalin.tv

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.sysalin.tv.ui.screens.ambient.AmbientModeHost
import com.sysalin.tv.ui.screens.ambient.LocalAmbientIdleController
import com.sysalin.tv.ui.screens.party.PartyEffects
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.tv.material3.Button
import androidx.tv.material3.DrawerValue
import androidx.tv.material3.Icon
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import androidx.tv.material3.rememberDrawerState
import com.sysalin.tv.core.player.LocalTrailerPlayerPool
import com.sysalin.tv.data.remote.supabase.AvatarCatalogItem
import com.sysalin.tv.domain.model.AppTheme
import com.sysalin.tv.domain.model.AuthState
import com.sysalin.tv.domain.model.DiscoverLocation
import com.sysalin.tv.domain.model.UserProfile
import com.sysalin.tv.ui.components.BrandWordmark
import com.sysalin.tv.ui.components.LocalStartupLoadingState
import com.sysalin.tv.ui.components.LocalStartupSplashEnabled
import com.sysalin.tv.ui.components.StartupDestination
import com.sysalin.tv.ui.components.StartupLoadingState
import com.sysalin.tv.ui.components.SysalinDialog
import com.sysalin.tv.ui.components.SysalinScrollDefaults
import com.sysalin.tv.ui.components.TrackingAddonConsentDialog
import com.sysalin.tv.ui.navigation.Screen
import com.sysalin.tv.ui.navigation.SysalinNavHost
import com.sysalin.tv.ui.screens.addon.EssentialAddonSetupScreen
import com.sysalin.tv.ui.screens.profile.ProfileSelectionScreen
import com.sysalin.tv.ui.theme.SysalinTheme
import com.sysalin.tv.ui.theme.getBrandWordmarkResource
import com.sysalin.tv.ui.util.LocalFastHorizontalNavigationEnabled
import com.sysalin.tv.ui.util.LocalRecompositionHighlighterEnabled
import com.sysalin.tv.ui.util.dpadRepeatThrottle
import com.sysalin.tv.updater.UpdateViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The main screen: the splash while the stores load, then the start steps a fresh install goes
 * through (profile selection when there is more than one profile or the profile is locked, the
 * essential addon setup while no addon is installed), then the shell: sidebar, navigation host,
 * Kino Hub bar, update banner and the tracking-addon consent prompt.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MainScreen(activity: MainActivity, launchParams: LaunchParams?) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each flow is built inside remember keyed on the activity, so a recomposition keeps
    // collecting the same flow instead of starting a new one. The initial values (default prefs,
    // null lists) are what the code sees until the first emission arrives.
    val mainUiPrefs by remember(activity) { activity.mainUiPrefsFlow() }.collectAsState(initial = MainUiPrefs())
    val authState: State<AuthState> = activity.authManager.authState.collectAsState()
    // Null means the stored flag has not been read yet; the startup choice below keeps Loading
    // until it is true or false.
    val hasSeenAuthQrOnFirstLaunch: State<Boolean?> =
        remember(activity) { activity.appOnboardingDataStore.hasSeenAuthQrOnFirstLaunch }.collectAsState(initial = null)
    val profiles by remember(activity) { activity.profileManager.profiles }.collectAsState(initial = null)
    // Collected without an initial value, so this is a state flow with a current value from the
    // start.
    val activeProfileId by activity.profileManager.activeProfileId.collectAsState()
    val addons by remember(activity) { activity.addonRepository.getInstalledAddons() }.collectAsState(initial = null)
    val pendingConsent by activity.trackingAddonConsentController.pending.collectAsState()

    // These flags live only as long as MainScreen stays composed; they are not persisted, so a
    // fresh start begins with all of them false or empty.
    val onboardingCompletedThisSession = remember { mutableStateOf(false) }
    val onboardingProfileSyncInProgress = remember { mutableStateOf(false) }
    val profileChosenThisSession = remember { mutableStateOf(false) }
    // Pin state per profile id, filled by syncProfilePinStates after each auth change. A true
    // entry for the only profile turns off auto-selection, so even a single profile is asked for.
    val profilePinStates = remember { mutableStateOf<Map<Int, Boolean>>(emptyMap()) }
    val startupLoadingState = remember { StartupLoadingState() }
    // A plain mutable holder rather than Compose state, so writing element triggers no
    // recomposition. It is reassigned on every composition, and the same holder is handed to the
    // splash and completion tasks so that they read the latest destination.
    val startupDestination = remember { Ref.ObjectRef<StartupDestination?>() }

    // Null while the profiles are still loading or when no loaded profile has the active id.
    val activeProfile: UserProfile? = profiles?.firstOrNull { it.id == activeProfileId }
    val layoutChosen = mainUiPrefs.hasChosenLayout
    // Null addons compare as not true, so setup is never chosen before the addon list has loaded.
    // Example: an empty list with setup not skipped gives true; an empty list after the user
    // skipped gives false.
    val needsEssentialAddonSetup = addons?.isEmpty() == true && !mainUiPrefs.addonSetupSkipped
    // One unlocked profile (or none yet) is taken as it is; otherwise the user picks.
    val shouldAutoSelectProfile = profiles?.let { list ->
        list.size <= 1 && profilePinStates.value[list.firstOrNull()?.id] != true
    } ?: false
    // The cases are tested in order and the first match wins. Example: two profiles, no addons,
    // setup not skipped, nothing picked yet gives ProfileSelection. Once onProfileSelected sets
    // profileChosenThisSession, the next composition reaches Setup. After an addon is installed or
    // setup is skipped, it lands on Home, or on Content when launch params or a pending deep link
    // exist.
    startupDestination.element = when {
        // Loading holds until every source has produced a value: profiles and addons are non-null,
        // prefs report experienceModeEmitted, and the QR flag is no longer null.
        profiles == null || addons == null || !mainUiPrefs.experienceModeEmitted || hasSeenAuthQrOnFirstLaunch.value == null ->
            StartupDestination.Loading
        !shouldAutoSelectProfile && !profileChosenThisSession.value -> StartupDestination.ProfileSelection
        needsEssentialAddonSetup -> StartupDestination.Setup
        launchParams != null || activity.pendingDeepLinkUrl.value != null -> StartupDestination.Content
        else -> StartupDestination.Home
    }
    // Read once into a local so that the effects and the when below all see the value chosen in
    // this composition.
    val destination = startupDestination.element

    // Splash: shown while loading, faded out after.
    val splashAlpha by animateFloatAsState(
        targetValue = if (destination == StartupDestination.Loading) 1f else 0f,
        animationSpec = tween(if (mainUiPrefs.enableStartupAnimation) 400 else 0),
        label = "splashAlpha",
    )
    // Null in any of these four means no profile tint, background or theme override.
    // SplashResetTask receives them together with the current alpha and the destination holder.
    val focusedSplashColor = remember { mutableStateOf<String?>(null) }
    val focusedSplashBgUrl = remember { mutableStateOf<String?>(null) }
    val focusedSplashCacheKey = remember { mutableStateOf<String?>(null) }
    val focusedSplashTheme = remember { mutableStateOf<AppTheme?>(null) }

    // Keyed on the activity, so it runs for as long as the screen stays composed and is not
    // restarted by other state changes.
    LaunchedEffect(activity) { activity.collectAuthNotices(context) }
    PartyEffects(activity.partyRepository)
    // Restarts whenever the stored flag or the auth state changes. The State objects themselves
    // are passed, so the call reads current values rather than a snapshot.
    LaunchedEffect(hasSeenAuthQrOnFirstLaunch.value, authState.value) {
        activity.markAuthQrSeenOnFirstLaunch(hasSeenAuthQrOnFirstLaunch, authState, onboardingCompletedThisSession)
    }
    LaunchedEffect(authState.value) {
        // Pin states, then member access, run in this order inside one coroutine on every auth
        // change, the first collected value included.
        activity.syncProfilePinStates(authState, profilePinStates)
        activity.memberAccessRepository.refresh()
        // Each sign-in refreshes the home-screen channels.
        if (authState.value is AuthState.FullAccount) activity.androidTvChannelSyncService.startSyncLoop()
    }
    LaunchedEffect(shouldAutoSelectProfile, activeProfile?.id) {
        // Restarts when the auto-select decision or the active profile's id changes, not on other
        // profile edits.
        activity.applyProfileSelection(shouldAutoSelectProfile, activeProfile)
    }
    // splashAlpha is a key, so this effect restarts on every animation frame of the fade as well
    // as on a destination change.
    LaunchedEffect(splashAlpha, destination) {
        SplashResetTask(
            splashAlpha, startupDestination, focusedSplashColor, focusedSplashBgUrl, focusedSplashCacheKey, focusedSplashTheme,
        ).run()
    }
    // Restarts only when the destination changes; the task gets the holder and the shared loading
    // state that is also provided to the screens below.
    LaunchedEffect(destination) { StartupCompletionTask(startupDestination, startupLoadingState).run() }
    // Addon links that arrive during setup are installed there.
    LaunchedEffect(activity.pendingDeepLinkUrl.value, needsEssentialAddonSetup, layoutChosen) {
        // Using the pending URL's value as a key restarts the task whenever a new link is stored.
        // The state object itself is passed so the task can read or clear it.
        DeepLinkInstallTask(needsEssentialAddonSetup, layoutChosen, context, activity, activity.pendingDeepLinkUrl).run()
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(lifecycle) {
        // Coming back to the foreground refreshes the tracking services' progress.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) activity.trackingProgressRefreshCoordinator.requestRefresh()
        }
        lifecycle.addObserver(observer)
        // The returned object is what Compose runs when this effect leaves composition or the
        // lifecycle key changes.
        ObserverDisposable(lifecycle, observer)
    }

    // A theme chosen for the focused splash overrides the saved theme for the whole tree while it
    // is set.
    val theme = focusedSplashTheme.value ?: mainUiPrefs.theme
    SysalinTheme(theme = theme, customColors = mainUiPrefs.customColors) {
        // These values reach every screen below, the shell's nav host included. The
        // bring-into-view spec keeps whatever was inherited when smooth scrolling is off.
        CompositionLocalProvider(
            LocalStartupLoadingState provides startupLoadingState,
            LocalStartupSplashEnabled provides mainUiPrefs.enableStartupAnimation,
            LocalAmbientIdleController provides activity.ambientIdleController,
            LocalTrailerPlayerPool provides activity.trailerPlayerPool,
            LocalFastHorizontalNavigationEnabled provides mainUiPrefs.fastHorizontalNavigationEnabled,
            LocalRecompositionHighlighterEnabled provides mainUiPrefs.composeHighlighterEnabled,
            LocalBringIntoViewSpec provides
                if (mainUiPrefs.smoothBringIntoViewEnabled) SysalinScrollDefaults.smoothScrollSpec else LocalBringIntoViewSpec.current,
        ) {
            // Children of this Box draw in order, so the splash covers the current screen, and the
            // consent dialog and update prompts come after both.
            Box(modifier = Modifier.fillMaxSize().background(SysalinTheme.colors.background)) {
                when (destination) {
                    // The holder's type is nullable, so null must be matched too; while loading
                    // nothing is drawn beneath the splash.
                    StartupDestination.Loading, null -> Unit
                    StartupDestination.ProfileSelection -> ProfileSelectionScreen(
                        onProfileSelected = { profileChosenThisSession.value = true },
                    )
                    StartupDestination.Setup -> {
                        // Back during setup runs skipAddonSetup in this screen's coroutine scope
                        // instead of leaving the app.
                        BackHandler { scope.launch { activity.skipAddonSetup() } }
                        EssentialAddonSetupScreen(
                            onContinue = {
                                scope.launch {
                                    // The sync gets the in-progress and completed flags as state
                                    // objects so it can update them while it runs.
                                    OnboardingProfileSync(activity, onboardingProfileSyncInProgress, onboardingCompletedThisSession).execute()
                                }
                            },
                            onNavigateToCatalogOrder = {},
                            onNavigateToCollections = {},
                        )
                    }
                    // Home and Content share one shell; what tells them apart inside it is
                    // launchParams and the pending deep link.
                    StartupDestination.Home, StartupDestination.Content -> MainShell(
                        activity = activity,
                        mainUiPrefs = mainUiPrefs,
                        activeProfile = activeProfile,
                        layoutChosen = layoutChosen,
                        launchParams = launchParams,
                    )
                }
                // The splash stays composed only while its alpha is above zero; with the startup
                // animation off the tween is zero long, so it disappears as soon as loading ends.
                if (splashAlpha > 0f) {
                    Splash(
                        background = SplashBackground(
                            profileColorHex = focusedSplashColor.value,
                            backgroundUrl = focusedSplashBgUrl.value,
                            backgroundCacheKey = focusedSplashCacheKey.value,
                            brandWordmarkRes = getBrandWordmarkResource(theme),
                        ),
                        alpha = splashAlpha,
                    )
                }
                // Shown whenever the consent controller holds a pending request, over the splash
                // and the screen alike.
                pendingConsent?.let { consent ->
                    TrackingAddonConsentDialog(
                        addonName = consent.addon.displayName.ifBlank { consent.addon.baseUrl },
                        onInstall = { scope.launch { AddonInstallSuccessTask(activity, context).run() } },
                        onDismiss = TrackingAddonDismissCallback(activity.trackingAddonConsentController),
                    )
                }
                // Composed on every destination, so the update check starts while the splash is
                // still up.
                UpdatePrompts()
            }
        }
    }
}

/** The splash: the brand wordmark over the theme background, tinted with the focused profile's colour. */
@Composable
private fun Splash(background: SplashBackground, alpha: Float) {
    // profileColor never returns null, so tint is null only when no colour hex was given; an
    // unparsable hex still tints with the fallback colour.
    val tint = background.profileColorHex?.let(::profileColor)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .alpha(alpha)
            .background(SysalinTheme.colors.background)
            .then(if (tint != null && !background.skipGradient) Modifier.background(tint.copy(alpha = 0.25f)) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        // With no wordmark resource the splash is only the background and tint.
        background.brandWordmarkRes?.let { res ->
            BrandWordmark(modifier = Modifier.width(320.dp), drawableOverride = res)
        }
    }
}

/** The update banner, the unknown-sources dialog and the updater's feedback toast. */
@Composable
private fun UpdatePrompts(viewModel: UpdateViewModel = hiltViewModel()) {
    // The toast needs an Android context, which is why it is read here rather than in the view
    // model.
    val context = LocalContext.current
    val state by viewModel.uiState.collectAsState()
    // The app looks for an update as it starts (at most every few hours).
    LaunchedEffect(viewModel) { viewModel.checkForUpdates() }
    val message = state.feedbackMessage
    // Keyed on the message, so each new non-null message shows one long toast and is then handed
    // back to the view model through FeedbackMessageConsumer.
    LaunchedEffect(message) {
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            FeedbackMessageConsumer(viewModel).invoke()
        }
    }
    // The banner needs both the view model's wish to show it and the user's setting that allows
    // it.
    if (state.showBanner && state.updateBannerEnabled) {
        // Filling the screen and aligning to the bottom end places the banner in the corner, over
        // whatever is underneath.
        Box(modifier = Modifier.fillMaxSize().padding(SysalinTheme.spacing.xl), contentAlignment = Alignment.BottomEnd) {
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(SysalinTheme.radii.lg))
                    .background(SysalinTheme.colors.backgroundElevated)
                    .padding(SysalinTheme.spacing.md),
                horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(stringResource(R.string.update_banner_message), color = SysalinTheme.colors.textPrimary)
                Button(onClick = DownloadUpdateAction(viewModel)) { Text(stringResource(R.string.update_download)) }
                Button(onClick = InstallUpdateAction(viewModel)) { Text(stringResource(R.string.update_install)) }
                Button(onClick = DismissUpdateBanner(viewModel)) { Text(stringResource(R.string.action_close)) }
            }
        }
    }
    if (state.showUnknownSourcesDialog) {
        // Remembered so that the dialog's dismissal and the Cancel button share one action object
        // across recompositions.
        val dismiss = remember(viewModel) { DismissUnknownSourcesAction(viewModel) }
        SysalinDialog(
            onDismiss = dismiss,
            title = stringResource(R.string.update_unknown_sources_title),
            subtitle = stringResource(R.string.update_unknown_sources_message),
        ) {
            Button(onClick = OpenUnknownSourcesAction(viewModel)) { Text(stringResource(R.string.update_open_settings)) }
            Button(onClick = dismiss) { Text(stringResource(R.string.dialog_cancel)) }
        }
    }
}

/**
 * The app shell once the start steps are done: the sidebar (modern, with its floating pill, or
 * the legacy drawer) beside the navigation host, and the route-driven jobs of the root pieces.
 */
@Composable
private fun MainShell(
    activity: MainActivity,
    mainUiPrefs: MainUiPrefs,
    activeProfile: UserProfile?,
    layoutChosen: Boolean,
    launchParams: LaunchParams?,
) {
    val context = LocalContext.current
    val view = LocalView.current
    val scope = rememberCoroutineScope()
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val actualRoute = backStackEntry?.destination?.route
    // Set as soon as a sidebar entry is clicked, so the selection and route-based jobs follow the
    // click before the back stack catches up. Example: on Home, clicking Search makes currentRoute
    // Search at once while actualRoute is still Home.
    val optimisticRoute = remember { mutableStateOf<String?>(null) }
    val currentRoute = optimisticRoute.value ?: actualRoute
    // The sidebar shows on these routes plus AddonManager and Account. KinoHub is not among them,
    // so on that route the sidebar is hidden and the bar is shown instead.
    val rootRoutes = remember {
        setOf(Screen.Home.route, Screen.Search.route, Screen.Discover.route, Screen.Library.route, Screen.Settings.route)
    }
    // Armed by the first Back on Home; BackPressedReset restarts each time the flag flips.
    val backPressedOnce = remember { mutableStateOf(false) }
    val isTrailerPlaying = activity.trailerPlayerPool.isPlaying.collectAsState()
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val focusManager = LocalFocusManager.current
    // Attached to the content box and provided as LocalContentFocusRequester, so a page can hand
    // its preferred control to focusContent.
    val contentFocusRequester = remember { FocusRequester() }

    // Sidebar state (both styles).
    val showSidebar = currentRoute in rootRoutes || currentRoute == Screen.AddonManager.route || currentRoute == Screen.Account.route
    // Drives the legacy drawer only; the modern sidebar uses isSidebarExpanded instead.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // The pending flags are set by key handlers and callbacks and consumed by the LaunchedEffects
    // further down, which do the focus work outside the key event.
    val pendingSidebarFocusRequest = remember { mutableStateOf(false) }
    val longPressBackHeld = remember { mutableStateOf(false) }
    val isSidebarExpanded = remember { mutableStateOf(false) }
    val isFloatingPillIconOnly = remember { mutableStateOf(false) }
    val pillExpandRequestCount = remember { mutableIntStateOf(0) }
    val sidebarCollapsePending = remember { mutableStateOf(false) }
    // Reads isSidebarExpanded, so holders of this derived state see changes only when the expanded
    // flag flips.
    val sidebarBlocksContentKeys = remember { derivedStateOf { isSidebarExpanded.value } }
    val keepFloatingPillExpanded = !mainUiPrefs.sidebarCollapsed
    // Indices 0 to items.size-1 are the entries; items.size stands for the profile entry, matching
    // what Sidebar reports.
    val focusedDrawerIndex = remember { mutableStateOf(0) }
    val pendingContentFocusTransfer = remember { mutableStateOf(false) }
    val hasSidebarProfileItem = activeProfile != null
    val avatarCatalog = remember { mutableStateOf<List<AvatarCatalogItem>>(emptyList()) }
    // Any non-null tier counts as access to the avatar catalog.
    val hasProfileAvatarAccess = mainUiPrefs.memberAccess.tier != null

    // A data class, so a new instance with the same strings compares equal and does not invalidate
    // the remembered drawer items.
    val labels = DrawerLabels(
        home = stringResource(R.string.nav_home),
        kinoHub = stringResource(R.string.nav_kinohub),
        search = stringResource(R.string.nav_search),
        discover = stringResource(R.string.nav_discover),
        library = stringResource(R.string.nav_library),
        addons = stringResource(R.string.addon_title),
        settings = stringResource(R.string.nav_settings),
        account = stringResource(R.string.nav_account),
    )
    // Only the destinations the host has registered get an entry (the host sets its graph on its
    // first composition, after this one).
    val graphSet = backStackEntry != null
    // Example: with Discover turned OFF and every route registered, the list holds seven entries
    // in the order below, so the profile entry's index is 7.
    val drawerItems = remember(graphSet, labels, mainUiPrefs.discoverLocation) {
        // Before the host has a back stack entry the graph cannot be searched, so no entries are
        // built yet.
        if (!graphSet) return@remember emptyList()
        buildList {
            add(DrawerItem(Screen.Home.route, labels.home, Icons.Default.Home))
            add(DrawerItem(Screen.KinoHub.route, labels.kinoHub, Icons.Default.Movie))
            add(DrawerItem(Screen.Search.route, labels.search, Icons.Default.Search))
            if (mainUiPrefs.discoverLocation != DiscoverLocation.OFF) {
                add(DrawerItem(Screen.Discover.route, labels.discover, Icons.Default.Explore))
            }
            add(DrawerItem(Screen.Library.route, labels.library, Icons.Default.VideoLibrary))
            add(DrawerItem(Screen.AddonManager.route, labels.addons, Icons.Default.Extension))
            add(DrawerItem(Screen.Settings.route, labels.settings, Icons.Default.Settings))
            add(DrawerItem(Screen.Account.route, labels.account, Icons.Default.AccountCircle))
        }.filter { item -> navController.graph.findNode(item.route) != null }
    }
    // A new list gets new requesters, so a requester is never kept for a route that has dropped
    // out.
    val drawerItemFocusRequesters = remember(drawerItems) { drawerItems.associate { it.route to FocusRequester() } }
    val profileItemFocusRequester = remember { FocusRequester() }
    // The profile entry sits above the items and is counted after them.
    val sidebarTopBoundaryIndex = if (hasSidebarProfileItem) drawerItems.size else 0
    // One open flag for both styles, used by the Back handlers, the icon-only rule and
    // LocalSidebarExpanded.
    val sidebarOpen = if (mainUiPrefs.modernSidebarEnabled) isSidebarExpanded.value else drawerState.currentValue == DrawerValue.Open

    // Kino Hub bar.
    // The bar belongs to the Kino Hub screen: it is shown while that screen is the current page.
    val showBar = currentRoute == Screen.KinoHub.route
    // barFocusRequest is a counter: each increment is passed to the nav host as a new request to
    // focus the bar.
    val barFocused = remember { mutableStateOf(false) }
    val barFocusRequest = remember { mutableIntStateOf(0) }
    val khColdChecked = remember { mutableStateOf(false) }
    val khReturned = remember { mutableIntStateOf(0) }
    // Zero means the app has not been stopped yet during this shell's life, so the first start
    // does not count as a return.
    val khStoppedAt = remember { mutableStateOf(0L) }

    // Before the page: the Back gestures and the expanded sidebar's own keys.
    val previewKeyHandlers: List<(androidx.compose.ui.input.key.KeyEvent) -> Boolean> =
        if (mainUiPrefs.modernSidebarEnabled) {
            // Handlers run in list order and any() stops at the first that returns true, so the
            // Back handler sees a key before the drawer handler.
            listOf(
                ModernSidebarBackKeyHandler(
                    showSidebar, rootRoutes, currentRoute, longPressBackHeld, isSidebarExpanded,
                    sidebarCollapsePending, pendingSidebarFocusRequest, sidebarBlocksContentKeys,
                ),
                ModernSidebarDrawerKeyHandler(
                    sidebarTopBoundaryIndex, focusManager, drawerItems, hasSidebarProfileItem, isRtl, isSidebarExpanded,
                    focusedDrawerIndex, drawerItemFocusRequesters, pendingContentFocusTransfer, sidebarCollapsePending,
                ),
            )
        } else {
            listOf(
                LegacySidebarBackKeyHandler(
                    showSidebar, drawerState, rootRoutes, currentRoute, longPressBackHeld, pendingSidebarFocusRequest,
                ),
            )
        }
    // After the page: the arrow toward the sidebar (or the Kino Hub bar) that no focused control
    // of the page took, as a slider takes Left.
    val keyHandlers: List<(androidx.compose.ui.input.key.KeyEvent) -> Boolean> = listOf(
        if (mainUiPrefs.modernSidebarEnabled) {
            // Only one sidebar handler runs, chosen by style, and it goes before the bar handler
            // in the same any() chain.
            ModernSidebarPillKeyHandler(
                showSidebar, keepFloatingPillExpanded, isRtl, focusManager, isSidebarExpanded, isFloatingPillIconOnly,
                pillExpandRequestCount, sidebarCollapsePending, pendingSidebarFocusRequest,
            )
        } else {
            LegacySidebarArrowKeyHandler(isRtl, showSidebar, drawerState, focusManager, pendingSidebarFocusRequest)
        },
        KinoHubBarKeyHandler(showBar, focusManager, barFocused, barFocusRequest),
    )

    // Tracks whether focus is anywhere inside the shell row, sidebar or page.
    val shellHasFocus = remember { mutableStateOf(false) }
    // Focus goes into the page, which may take a few frames to accept it (one attempt a frame,
    // for up to half a second). A page with nothing to focus opens the sidebar on its entry, as the
    // arrow towards the sidebar does.
    val focusContent: suspend () -> Unit = focus@{
        // The current route's entry is preferred; a route without an entry falls back to the first
        // one.
        val sidebarRequester = drawerItemFocusRequesters[currentRoute] ?: drawerItemFocusRequesters.values.firstOrNull()
        // Attempts 0 to 29; each failed try waits for the next frame. Example: a page that
        // attaches its requester on the fourth frame takes focus on attempt 3.
        for (attempt in 0 until 30) {
            // What the page gave LocalContentFocusRequester, else one step from the sidebar.
            val entered = runCatching { contentFocusRequester.requestFocus(FocusDirection.Enter) }.getOrDefault(false) ||
                (runCatching { sidebarRequester?.requestFocus() }.isSuccess &&
                    focusManager.moveFocus(if (isRtl) FocusDirection.Left else FocusDirection.Right))
            if (entered) return@focus
            withFrameNanos { }
        }
        // Opening sets both the modern and the legacy state, and the pending request lets the
        // effect below focus the current entry.
        if (showSidebar) {
            isSidebarExpanded.value = true
            drawerState.setValue(DrawerValue.Open)
            pendingSidebarFocusRequest.value = true
        }
    }
    // A page that takes no focus of its own (once it is shown) gets it here.
    LaunchedEffect(graphSet, actualRoute) {
        // Keyed on the real route rather than the optimistic one, so it runs once navigation has
        // settled on a page.
        navController.awaitPageShown()
        // Skipped while focus is already in the shell, so a page that took focus itself is left
        // alone.
        if (graphSet && !shellHasFocus.value) focusContent()
    }
    LaunchedEffect(navController) { activity.observeAutoPlayNext(navController) }
    LaunchedEffect(navController) { navController.observeCurrentBackStackEntry(activity) }
    LaunchedEffect(activity.pendingDeepLinkUrl.value, layoutChosen) {
        // The pending link and launch intent are passed as state objects so the calls can consume
        // them; both effects restart on a new value or when the layout choice changes.
        activity.handlePendingDeepLink(layoutChosen, navController, context, activity.pendingDeepLinkUrl)
    }
    LaunchedEffect(activity.pendingLaunchIntent.value, layoutChosen) {
        activity.navigateToPendingLaunch(layoutChosen, navController, activity.pendingLaunchIntent)
    }
    // Remembered so that launch content is opened once, even if layoutChosen later flips back and
    // forth.
    val launchHandled = remember { mutableStateOf(false) }
    LaunchedEffect(layoutChosen) {
        // The effect reruns when layoutChosen turns true, so launch params that arrive first wait
        // until the layout is chosen.
        if (launchParams != null && !launchHandled.value && layoutChosen) {
            launchHandled.value = true
            navigateToLaunchContent(
                launchParams.contentId, launchParams.contentType, layoutChosen, launchParams.mode, launchParams.videoId,
                launchParams.name, navController, launchParams.poster, launchParams.backdrop, launchParams.logo,
                launchParams.season, launchParams.episode, launchParams.episodeTitle,
            )
        }
    }
    LaunchedEffect(mainUiPrefs.discoverLocation, actualRoute) {
        // Restarts on a Discover setting change and on every route change, so a Discover page open
        // when the setting changes is checked again.
        DiscoverOffRedirect(mainUiPrefs.discoverLocation, actualRoute, navController).execute()
    }
    LaunchedEffect(khReturned.intValue, actualRoute != null) {
        // The second key is a boolean, so the request restarts when the graph gets its first route
        // and on every counted return, not on each navigation.
        KinoHubHeroRequest(actualRoute, activity, khColdChecked, khReturned, khStoppedAt, navController).execute()
    }
    LaunchedEffect(currentRoute) {
        // Keyed on currentRoute, so these also run on the optimistic route right after a click.
        TrailerInteractionTask(activity, isTrailerPlaying).run()
        PerformanceStateTagger(view, currentRoute).execute()
    }
    LaunchedEffect(actualRoute) {
        // Once the back stack reports the route that was clicked, the optimistic value is no
        // longer needed and is handed to resetOptimisticRoute.
        if (optimisticRoute.value != null && optimisticRoute.value == actualRoute) activity.resetOptimisticRoute(optimisticRoute)
    }
    LaunchedEffect(backPressedOnce.value) { BackPressedReset(backPressedOnce).execute() }
    LaunchedEffect(hasProfileAvatarAccess, activeProfile?.avatarId) {
        // No catalog is loaded while the active profile has no avatar id.
        if (activeProfile?.avatarId != null) activity.loadAvatarCatalog(hasProfileAvatarAccess, avatarCatalog)
    }
    LaunchedEffect(sidebarCollapsePending.value) {
        if (sidebarCollapsePending.value) {
            // Collapsing happens here rather than in the key handler, so focus moves after the key
            // event has finished.
            isSidebarExpanded.value = false
            sidebarCollapsePending.value = false
            focusContent()
        }
    }
    LaunchedEffect(pendingSidebarFocusRequest.value) {
        if (pendingSidebarFocusRequest.value) {
            // Cleared before the request; requestFocus does not suspend, so the restart caused by
            // clearing cannot cut it short.
            pendingSidebarFocusRequest.value = false
            val requester = drawerItemFocusRequesters[currentRoute] ?: drawerItemFocusRequesters.values.firstOrNull()
            runCatching { requester?.requestFocus() }
        }
    }
    LaunchedEffect(pendingContentFocusTransfer.value, optimisticRoute.value) {
        // Waits until the optimistic route is cleared, so focus goes to the new page and not the
        // one being left. A click on the current route never sets it, so focus moves at once.
        if (pendingContentFocusTransfer.value && optimisticRoute.value == null) {
            // The flag is cleared only once the page is shown, since clearing it restarts this effect.
            navController.awaitPageShown()
            focusContent()
            pendingContentFocusTransfer.value = false
        }
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(lifecycle) {
        // Leaving the app and coming back counts as a return for the Kino Hub hero.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Stopping records the time, which is then passed to KinoHubHeroRequest.
                Lifecycle.Event.ON_STOP -> khStoppedAt.value = System.currentTimeMillis()
                // Each start after a recorded stop bumps the counter, restarting the hero request
                // effect.
                Lifecycle.Event.ON_START -> if (khStoppedAt.value != 0L) khReturned.intValue += 1
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        ObserverDisposable(lifecycle, observer)
    }
    // Back on Home: a second press within two seconds leaves the app.
    BackHandler(enabled = actualRoute == Screen.Home.route && !sidebarOpen) {
        // The second press within the armed window finishes the activity; the first only arms it
        // and shows the toast.
        if (backPressedOnce.value) {
            activity.finish()
        } else {
            backPressedOnce.value = true
            Toast.makeText(context, context.getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show()
        }
    }
    // Home's handler is off while the sidebar is open, so the two never compete: Back first closes
    // the sidebar, then returns focus to the page.
    BackHandler(enabled = sidebarOpen) {
        isSidebarExpanded.value = false
        drawerState.setValue(DrawerValue.Closed)
        scope.launch { focusContent() }
    }

    // Home chosen in the sidebar while Home is open scrolls Home back to its top.
    val homeScrollToTopTrigger = remember { mutableIntStateOf(0) }
    // Every click counts as interaction for the ambient idle timer before anything else.
    val openRoute: (String) -> Unit = { route ->
        ambientInteraction(activity)
        // Focus leaves the sidebar with the click; the new page takes it when shown.
        focusManager.clearFocus(force = true)
        if (route != actualRoute) {
            // popUpTo Home with saved and restored state keeps one page per root above Home.
            // Example: Home, Search, then Library leaves Home and Library on the stack with
            // Search's state saved, so Back from Library returns to Home.
            optimisticRoute.value = route
            navController.navigate(route) {
                popUpTo(Screen.Home.route) { saveState = true }
                launchSingleTop = true
                restoreState = true
            }
        } else if (route == Screen.Home.route) {
            // The counter is passed to the nav host; each increment is a new request to scroll
            // Home to its top.
            homeScrollToTopTrigger.intValue++
        }
        isSidebarExpanded.value = false
        drawerState.setValue(DrawerValue.Closed)
        pendingContentFocusTransfer.value = true
    }

    // Pages read LocalSidebarExpanded for the open state of either style and
    // LocalContentFocusRequester to register their first focus target.
    CompositionLocalProvider(
        LocalSidebarExpanded provides sidebarOpen,
        LocalContentFocusRequester provides contentFocusRequester,
    ) {
        // Preview handlers run before any page control sees a key; the plain key handlers run only
        // for keys that the focused control did not consume.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .onFocusChanged { shellHasFocus.value = it.hasFocus }
                .onPreviewKeyEvent { event -> previewKeyHandlers.any { handler -> handler(event) } }
                .onKeyEvent { event -> keyHandlers.any { handler -> handler(event) } },
        ) {
            if (showSidebar) {
                Sidebar(
                    items = drawerItems,
                    selectedRoute = currentRoute,
                    expanded = sidebarOpen,
                    // The floating pill keeps its labels unless the sidebar collapses to icons
                    // (Down turns it icon-only, Up back); the closed drawer shows icons.
                    iconOnly = !sidebarOpen && (!mainUiPrefs.modernSidebarEnabled || (isFloatingPillIconOnly.value && !keepFloatingPillExpanded)),
                    activeProfile = activeProfile,
                    avatarCatalog = avatarCatalog.value,
                    itemFocusRequesters = drawerItemFocusRequesters,
                    profileFocusRequester = profileItemFocusRequester,
                    onItemFocused = { index -> focusedDrawerIndex.value = index },
                    // Focus inside the sidebar opens it; focus leaving closes it.
                    onFocusChanged = { hasFocus ->
                        if (mainUiPrefs.modernSidebarEnabled) {
                            // Written only on a change, so repeated focus events do not cause
                            // needless state writes.
                            if (hasFocus != isSidebarExpanded.value) isSidebarExpanded.value = hasFocus
                        } else {
                            drawerState.setValue(if (hasFocus) DrawerValue.Open else DrawerValue.Closed)
                        }
                    },
                    onOpen = openRoute,
                    onSwitchProfile = { openRoute(Screen.ProfileSelection.route) },
                )
            }
            // The weight gives the page all the width left after the sidebar; as a focus group, a
            // Enter request on its requester goes to a control inside it.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
                    .focusRequester(contentFocusRequester)
                    .dpadRepeatThrottle()
                    .focusGroup(),
            ) {
                // The bar focus request and the scroll trigger are passed as plain counters, so
                // each change recomposes the host with the new number.
                SysalinNavHost(
                    navController = navController,
                    modifier = Modifier.fillMaxSize(),
                    kinoHubBarFocusRequest = barFocusRequest.intValue,
                    onKinoHubBarFocus = { barFocused.value = it },
                    settingsUiStyle = mainUiPrefs.settingsUiStyle,
                    homeScrollToTopTrigger = homeScrollToTopTrigger.intValue,
                )
            }
        }
    }
    // The slideshow never covers playback.
    AmbientModeHost(
        controller = activity.ambientIdleController,
        allowed = currentRoute?.startsWith("player/") != true,
        onShown = {},
    )
}

/**
 * Waits until the current page is shown: its entry is resumed once the host's enter transition
 * has finished, and one more frame has laid it out.
 */
private suspend fun NavHostController.awaitPageShown() {
    // A null entry skips the wait, and first() suspends until the entry's state reaches RESUMED,
    // returning at once if it is already there.
    currentBackStackEntry?.lifecycle?.currentStateFlow?.first { it.isAtLeast(Lifecycle.State.RESUMED) }
    // One more frame so that layout has placed the page before focus is requested.
    withFrameNanos { }
}

/**
 * String labels for the sidebar entries, resolved in composition and used as a remember key for
 * the entry list.
 */
private data class DrawerLabels(
    val home: String,
    val kinoHub: String,
    val search: String,
    val discover: String,
    val library: String,
    val addons: String,
    val settings: String,
    val account: String,
)

/**
 * Reports a user action to the ambient idle controller, which AmbientModeHost uses for the
 * slideshow.
 */
private fun ambientInteraction(activity: MainActivity) = activity.ambientIdleController.onInteraction()

/**
 * The sidebar: the active profile on top, then one entry per destination. Icon-only it shows the
 * icons alone; otherwise the labels beside them (the floating pill, unless collapsed, and the
 * expanded sidebar, on its own background); either way beside the page. Only the expanded
 * sidebar takes focus: the key handlers open it (the arrow towards it from the page's edge, a long
 * Back) and focus the current page's entry, so neither the window's first focus nor a focus search
 * from the page lands on it.
 */
@Composable
private fun Sidebar(
    items: List<DrawerItem>,
    selectedRoute: String?,
    expanded: Boolean,
    iconOnly: Boolean,
    activeProfile: UserProfile?,
    avatarCatalog: List<AvatarCatalogItem>,
    itemFocusRequesters: Map<String, FocusRequester>,
    profileFocusRequester: FocusRequester,
    onItemFocused: (Int) -> Unit,
    onFocusChanged: (Boolean) -> Unit,
    onOpen: (String) -> Unit,
    onSwitchProfile: () -> Unit,
) {
    /**
     * The icon-only width is 80 dp, otherwise 240 dp; only the expanded sidebar gets a background,
     * so the pill stays transparent over the page.
     */
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .width(if (iconOnly) 80.dp else 240.dp)
            .background(if (expanded) SysalinTheme.colors.backgroundElevated else Color.Transparent)
            .padding(vertical = SysalinTheme.spacing.xl, horizontal = SysalinTheme.spacing.sm)
            .onFocusChanged { onFocusChanged(it.hasFocus) }
            .focusGroup(),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.sm),
    ) {
        if (activeProfile != null) {
            // The initial comes from the avatar's display name when the catalog has the profile's
            // avatar, otherwise from the profile name.
            val avatarName = avatarCatalog.firstOrNull { it.id == activeProfile.avatarId }?.displayName
            // The profile entry reports items.size when focused, the same index the shell uses as
            // its top boundary.
            SidebarEntry(
                label = if (expanded) stringResource(R.string.nav_switch_profile) else null,
                selected = false,
                modifier = Modifier
                    .focusProperties { canFocus = expanded }
                    .focusRequester(profileFocusRequester)
                    .onFocusChanged { if (it.isFocused) onItemFocused(items.size) },
                onClick = onSwitchProfile,
            ) {
                Box(
                    modifier = Modifier.size(28.dp).clip(CircleShape).background(profileColor(activeProfile.avatarColorHex)),
                    contentAlignment = Alignment.Center,
                ) {
                    // take(1) on an empty name yields an empty string, so the circle then shows no
                    // letter.
                    Text(text = (avatarName ?: activeProfile.name).take(1).uppercase(), color = SysalinTheme.colors.textPrimary)
                }
            }
        }
        items.forEachIndexed { index, item ->
            SidebarEntry(
                label = if (!iconOnly) item.label else null,
                selected = item.route == selectedRoute,
                modifier = Modifier
                    .focusProperties { canFocus = expanded }
                    .then(itemFocusRequesters[item.route]?.let { Modifier.focusRequester(it) } ?: Modifier)
                    .onFocusChanged { if (it.isFocused) onItemFocused(index) },
                onClick = { onOpen(item.route) },
            ) {
                // The label is kept as the content description even when the entry is icon-only.
                Icon(imageVector = item.icon, contentDescription = item.label)
            }
        }
    }
}

/**
 * One sidebar row: the icon and, when a label is given, the label on one line, with a highlight
 * for the selected route.
 */
@Composable
private fun SidebarEntry(
    label: String?,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
    icon: @Composable () -> Unit,
) {
    // Surface makes the row clickable and focusable; the caller's modifier carries the focus rules
    // and requester.
    Surface(onClick = onClick, modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .background(if (selected) SysalinTheme.colors.surfaceVariant else Color.Transparent)
                .padding(SysalinTheme.spacing.md),
            horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            icon()
            if (label != null) Text(text = label, color = SysalinTheme.colors.textPrimary, maxLines = 1)
        }
    }
}

/**
 * Parses an RGB hex string with or without a leading hash and forces it opaque. Example: "#FF8800"
 * gives 0xFFFF8800, and "80FF0000" gives 0xFFFF0000, since its alpha is ORed to full. Null or
 * non-hex input falls back to the fixed default colour.
 */
private fun profileColor(hex: String?): Color =
    hex?.removePrefix("#")?.toLongOrNull(16)?.let { Color(0xFF000000 or it) } ?: Color(0xFF5E5CE6)
