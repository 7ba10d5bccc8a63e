/*
 * Shows the content discovery settings pane and runs a small inner navigation for media servers
 * inside it. One saveable string, serverPage, picks what is drawn: null is the hub, SERVERS_PAGE
 * is the provider list, and any other value is passed on as the key of a single server's screen.
 * Back steps from a server to the list and from the list to the hub, and an effect keyed on
 * serverPage then moves focus onto the page now shown through one of three FocusRequesters.
 * focusPluginsOnReturn records which outer screen the hub opened, so focus comes back to that row.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Power
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import com.sysalin.tv.R
import com.sysalin.tv.ui.screens.detail.requestFocusAfterFrames
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * Only this exact value means the provider list; every other non-null serverPage is treated as a
 * server key by the else branch below.
 */
private const val SERVERS_PAGE = "servers"

@Composable
fun ContentDiscoverySettingsContent(
    onNavigateToAddons: () -> Unit,
    onNavigateToPlugins: () -> Unit,
    showPlugins: Boolean,
    initialFocusRequester: FocusRequester?
) {
    // Inner server navigation: null = hub page, "servers" = provider list.
    var serverPage by rememberSaveable { mutableStateOf<String?>(null) }
    // Saveable, so it outlives leaving this pane for the Addons or Plugins screen and can steer
    // focus when the user returns.
    var focusPluginsOnReturn by rememberSaveable { mutableStateOf(false) }
    val hubServersRequester = remember { FocusRequester() }
    val serversRequester = remember { FocusRequester() }
    val serverRequester = remember { FocusRequester() }
    // Plain remember and only set by Back, so on first composition (serverPage null, flag false)
    // the effect requests no focus and initial focus is left to initialFocusRequester.
    var returningToHub by remember { mutableStateOf(false) }

    // Swallow system Back while inside a server sub-page.
    BackHandler(enabled = serverPage != null) {
        // Steps one level up: a server key such as "abc" goes to SERVERS_PAGE, and SERVERS_PAGE
        // goes to null, the hub.
        serverPage = if (serverPage == SERVERS_PAGE) null else SERVERS_PAGE
        if (serverPage == null) returningToHub = true
    }

    // When the inner server navigation changes, move focus to the new page; on return
    // to the hub, focus goes back to the servers row.
    LaunchedEffect(serverPage) {
        val target = when (serverPage) {
            // A null target makes the effect return early without touching focus.
            null -> if (returningToHub) hubServersRequester else null
            SERVERS_PAGE -> serversRequester
            else -> serverRequester
        }
        target ?: return@LaunchedEffect
        // Cleared before the request, so a later recomposition with serverPage still null does not
        // pull focus back to the servers row.
        returningToHub = false
        // The new page's rows are composed when it is first laid out, after this frame, so the
        // request waits for that. A failed focus move is ignored rather than crashing.
        target.requestFocusAfterFrames()
    }

    // Binding the value to page lets the else branch use it as a non-null String key.
    when (val page = serverPage) {
        // Each outer navigation callback sets focusPluginsOnReturn first, so the saved flag always
        // names the row that was used last. It is masked with showPlugins: with plugins hidden,
        // the hub falls back to focusing the Addons row.
        null -> ContentDiscoveryHub(
            onNavigateToAddons = { focusPluginsOnReturn = false; onNavigateToAddons() },
            onNavigateToPlugins = { focusPluginsOnReturn = true; onNavigateToPlugins() },
            onNavigateToServers = { serverPage = SERVERS_PAGE },
            showPlugins = showPlugins,
            initialFocusRequester = initialFocusRequester,
            focusPluginsOnReturn = focusPluginsOnReturn && showPlugins,
            serversFocusRequester = hubServersRequester
        )

        // onNavigate passes the next serverPage value straight through, whether that is a server
        // key, SERVERS_PAGE or null.
        SERVERS_PAGE -> MediaServersSettingsContent(
            focusRequester = serversRequester,
            onNavigate = { serverPage = it }
        )

        else -> MediaServerSettingsContent(
            serverKey = page,
            focusRequester = serverRequester,
            onNavigate = { serverPage = it },
            onBack = { serverPage = SERVERS_PAGE }
        )
    }
}

/**
 * Draws the scrolling hub: a header and one card of action rows, two of which open local dialogs.
 * initialFocusRequester goes on exactly one row, Addons or Plugins, chosen by
 * focusPluginsOnReturn. The servers row always carries serversFocusRequester so the outer effect
 * can return focus to it.
 */
@Composable
private fun ContentDiscoveryHub(
    onNavigateToAddons: () -> Unit,
    onNavigateToPlugins: () -> Unit,
    onNavigateToServers: () -> Unit,
    showPlugins: Boolean,
    initialFocusRequester: FocusRequester?,
    focusPluginsOnReturn: Boolean,
    serversFocusRequester: FocusRequester
) {
    // Scrolls: the rows below the TV rows (Plugins) lie past the screen's height.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
        horizontalAlignment = Alignment.Start
    ) {
        SettingsDetailHeader(
            title = stringResource(R.string.settings_content_discovery),
            subtitle = stringResource(R.string.settings_content_discovery_subtitle)
        )

        SettingsGroupCard(modifier = Modifier.fillMaxWidth()) {
            // Takes initialFocusRequester unless focus should return to Plugins; since the caller
            // only passes true when Plugins is shown, the requester is always attached to a
            // composed row.
            SettingsActionRow(
                title = stringResource(R.string.addon_title),
                subtitle = stringResource(R.string.settings_content_discovery_addons_subtitle),
                onClick = onNavigateToAddons,
                modifier = if (initialFocusRequester != null && !focusPluginsOnReturn) {
                    Modifier.focusRequester(initialFocusRequester)
                } else {
                    Modifier
                },
                leadingIcon = Icons.Default.Extension
            )

            // Server provider picker.
            SettingsActionRow(
                title = stringResource(R.string.settings_media_servers),
                subtitle = stringResource(R.string.settings_media_servers_subtitle),
                onClick = onNavigateToServers,
                modifier = Modifier.focusRequester(serversFocusRequester),
                leadingIcon = Icons.Default.Dns
            )

            TmdbLanguageRow()
            AnimeSkipClientIdField()

            // Kino Hub: плейлисты TV и добавление с телефона.
            var showAddPlaylistDialog by remember { mutableStateOf(false) }
            // Plain remember: a dialog left open is reset once the hub leaves composition, for
            // example when a server page replaces it.
            var showPhoneDialog by remember { mutableStateOf(false) }

            // Only the exact value "uk" selects the first text of each pair below; any other value
            // takes the second.
            val isUkrainian =
                com.sysalin.tv.kinohub.KinoHubStreamLabels.uiLanguage() == "uk"
            SettingsActionRow(
                title = if (isUkrainian) "ТВ: плейлисти" else "ТВ: плейлисты",
                subtitle = if (isUkrainian) {
                    "Посилання M3U на канали й програму передач"
                } else {
                    "Ссылки M3U на каналы и программу передач"
                },
                onClick = { showAddPlaylistDialog = true },
                leadingIcon = Icons.Default.LiveTv
            )

            SettingsActionRow(
                title = if (isUkrainian) {
                    "ТВ: додати з телефона"
                } else {
                    "ТВ: добавить с телефона"
                },
                subtitle = if (isUkrainian) {
                    "Код для камери телефона, посилання вставляється на телефоні"
                } else {
                    "Код для камеры телефона, ссылка вставляется на телефоне"
                },
                onClick = { showPhoneDialog = true },
                leadingIcon = Icons.Default.Smartphone
            )

            // The dialog is composed only while the flag is true, and its onDismiss is the only
            // place in this code that clears it.
            if (showAddPlaylistDialog) {
                com.sysalin.tv.kinohub.AddPlaylistDialog(
                    onDismiss = { showAddPlaylistDialog = false }
                )
            }
            if (showPhoneDialog) {
                // The first parameter is given a lambda that does nothing.
                com.sysalin.tv.kinohub.PhoneDialog(
                    {},
                    onDismiss = { showPhoneDialog = false }
                )
            }

            // Without this row, a true focusPluginsOnReturn would have no target; the caller's
            // showPlugins mask covers that case.
            if (showPlugins) {
                SettingsActionRow(
                    title = stringResource(R.string.plugin_title),
                    subtitle = stringResource(R.string.settings_content_discovery_plugins_subtitle),
                    onClick = onNavigateToPlugins,
                    modifier = if (initialFocusRequester != null && focusPluginsOnReturn) {
                        // Same requester as the Addons row, attached here only when the Addons row
                        // left it unused.
                        Modifier.focusRequester(initialFocusRequester)
                    } else {
                        Modifier
                    },
                    leadingIcon = Icons.Default.Power
                )
            }
        }
    }
}
