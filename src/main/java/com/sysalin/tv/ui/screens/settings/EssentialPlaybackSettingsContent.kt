/*
 * Renders a scrolling TV settings screen for the core playback options, reading player and torrent
 * settings from the view model as lifecycle-aware state and writing every change back through
 * view-model setters. All rows and dialogs read one settings snapshot taken per composition, and
 * each row is disabled while its settings are still null. Local remembered flags open the
 * subtitle, audio, decoder and P2P consent dialogs, and each closes itself after a choice. Turning
 * P2P on is routed through the consent dialog by handing its MutableState to a file-private
 * helper, so the helper and the composable drive the same flag.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sysalin.tv.R
import com.sysalin.tv.core.torrent.TorrentSettingsData
import com.sysalin.tv.data.local.StreamAutoPlayMode
import com.sysalin.tv.ui.components.P2pConsentDialog
import com.sysalin.tv.ui.theme.SysalinTheme
import kotlinx.coroutines.launch

/**
 * Clicks and toggles never change settings locally; they launch view-model setters, and the new
 * values come back through the collected flows on a later recomposition.
 */
@Composable
fun EssentialPlaybackSettingsContent(
    initialFocusRequester: FocusRequester? = null,
    viewModel: PlaybackSettingsViewModel = hiltViewModel()
) {
    // Holds null until the view model emits settings, and the rows below use that null to show
    // empty values and stay disabled.
    val currentPlayerSettings by viewModel.playerSettings.collectAsStateWithLifecycle()
    val torrentSettings by viewModel.torrentSettingsFlow.collectAsStateWithLifecycle()
    // Coroutines started here are tied to this composition, so a save that is still running is
    // cancelled if the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()

    var showSubtitleLanguageDialog by remember { mutableStateOf(false) }
    var showAudioLanguageDialog by remember { mutableStateOf(false) }
    var showDecoderPriorityDialog by remember { mutableStateOf(false) }
    // Kept as a MutableState object rather than only a delegate so that handleP2pToggle can set
    // it; the delegated variable on the next line reads and writes this same state.
    val p2pConsentDialog = remember { mutableStateOf(false) }
    var showP2pConsentDialog by p2pConsentDialog

    // Settings snapshot of this composition, shared by the rows and dialogs below
    val playerSettings = currentPlayerSettings
    // One list state is shared by the LazyColumn and the scroll indicators drawn over it, so the
    // indicators track the real scroll position.
    val listState = rememberLazyListState()

    Box(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            state = listState,
            verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
            modifier = Modifier.fillMaxSize()
        ) {
            // Stable item keys let the lazy list keep each card's identity and focus across
            // recompositions.
            item(key = "header", content = ComposableSingletonsEssentialPlaybackSettingsContent.header)

            item(key = "playback_basics") {
                SettingsGroupCard(
                    title = stringResource(R.string.essential_playback_basics),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // While settings are loading the summary is an empty string rather than a mode
                    // label.
                    val streamModeSummary = when (playerSettings?.streamAutoPlayMode) {
                        StreamAutoPlayMode.MANUAL -> stringResource(R.string.stream_auto_play_manual_short)
                        StreamAutoPlayMode.FIRST_STREAM -> stringResource(R.string.stream_auto_play_first_stream)
                        StreamAutoPlayMode.REGEX_MATCH -> stringResource(R.string.stream_auto_play_smart_match)
                        null -> ""
                    }
                    // The click toggles only between MANUAL and FIRST_STREAM: REGEX_MATCH goes to
                    // MANUAL and a null mode counts as MANUAL, so REGEX_MATCH → MANUAL →
                    // FIRST_STREAM → MANUAL. The caller's initial focus requester is attached to
                    // this first row only when one is given.
                    SettingsActionRow(
                        title = stringResource(R.string.essential_stream_selection),
                        subtitle = stringResource(R.string.essential_stream_selection_subtitle),
                        value = streamModeSummary,
                        onClick = {
                            val currentMode = playerSettings?.streamAutoPlayMode ?: StreamAutoPlayMode.MANUAL
                            val newMode = if (currentMode == StreamAutoPlayMode.MANUAL) {
                                StreamAutoPlayMode.FIRST_STREAM
                            } else {
                                StreamAutoPlayMode.MANUAL
                            }
                            coroutineScope.launch { viewModel.setStreamAutoPlayMode(newMode) }
                        },
                        modifier = if (initialFocusRequester != null) Modifier.focusRequester(initialFocusRequester) else Modifier,
                        enabled = playerSettings != null
                    )

                    SettingsToggleRow(
                        title = stringResource(R.string.essential_autoplay_next_episode),
                        subtitle = stringResource(R.string.essential_autoplay_next_episode_subtitle),
                        checked = playerSettings?.streamAutoPlayNextEpisodeEnabled == true,
                        onToggle = {
                            playerSettings?.let {
                                // The new value is the negation of the snapshot captured at click
                                // time, not of a freshly read value.
                                coroutineScope.launch { viewModel.setStreamAutoPlayNextEpisodeEnabled(!it.streamAutoPlayNextEpisodeEnabled) }
                            }
                        },
                        enabled = playerSettings != null
                    )

                    // False both when the option is off and when settings have not loaded yet.
                    val postPlayEnabled = playerSettings?.postPlayRecommendationsEnabled == true
                    SettingsToggleRow(
                        title = stringResource(R.string.autoplay_post_play_recommendations),
                        subtitle = stringResource(R.string.autoplay_post_play_recommendations_sub),
                        checked = postPlayEnabled,
                        onToggle = {
                            playerSettings?.let {
                                coroutineScope.launch { viewModel.setPostPlayRecommendationsEnabled(!it.postPlayRecommendationsEnabled) }
                            }
                        },
                        enabled = playerSettings != null
                    )

                    // Checked only when torrent settings have loaded with P2P on; the toggle
                    // delegates to handleP2pToggle so that turning P2P on needs consent.
                    SettingsToggleRow(
                        title = stringResource(R.string.essential_p2p_streaming),
                        subtitle = stringResource(R.string.p2p_consent_body),
                        checked = torrentSettings?.p2pEnabled == true,
                        onToggle = { handleP2pToggle(viewModel, torrentSettings, p2pConsentDialog) },
                        enabled = torrentSettings != null
                    )
                }
            }

            item(key = "subtitles_audio") {
                SettingsGroupCard(
                    title = stringResource(R.string.essential_subtitles_and_audio),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The label is computed from the whole subtitle style and is null while
                    // settings are loading.
                    SettingsActionRow(
                        title = stringResource(R.string.essential_subtitle_language),
                        subtitle = stringResource(R.string.essential_subtitle_language_subtitle),
                        value = playerSettings?.subtitleStyle?.let { subtitleLanguageLabel(it) },
                        onClick = { showSubtitleLanguageDialog = true },
                        enabled = playerSettings != null
                    )
                    SettingsToggleRow(
                        title = stringResource(R.string.sub_use_forced_subtitles),
                        subtitle = stringResource(R.string.sub_use_forced_subtitles_desc),
                        checked = playerSettings?.subtitleStyle?.useForcedSubtitles == true,
                        onToggle = {
                            playerSettings?.let { settings ->
                                coroutineScope.launch {
                                    // Writes the inverse of the forced-subtitles flag from the
                                    // captured snapshot.
                                    viewModel.setUseForcedSubtitles(!settings.subtitleStyle.useForcedSubtitles)
                                }
                            }
                        },
                        enabled = playerSettings != null
                    )
                    // Shows a label for the stored audio language code, or null before settings
                    // load.
                    SettingsActionRow(
                        title = stringResource(R.string.essential_audio_language),
                        subtitle = stringResource(R.string.essential_audio_language_subtitle),
                        value = playerSettings?.let { audioLanguageLabel(it.preferredAudioLanguage) },
                        onClick = { showAudioLanguageDialog = true },
                        enabled = playerSettings != null
                    )
                    // Shows a label for the stored decoder priority; changing it goes through the
                    // decoder dialog below.
                    SettingsActionRow(
                        title = stringResource(R.string.audio_decoder_priority),
                        subtitle = stringResource(R.string.audio_decoder_controls),
                        value = playerSettings?.let { decoderPriorityLabel(it.decoderPriority) },
                        onClick = { showDecoderPriorityDialog = true },
                        enabled = playerSettings != null
                    )
                }
            }

        }
        // Drawn as a sibling in the Box so the indicators overlay the list instead of taking up
        // rows.
        SettingsVerticalScrollIndicators(listState = listState)
    }

    // If the flag is set while settings are null, nothing is drawn until a snapshot arrives.
    if (showSubtitleLanguageDialog) {
        playerSettings?.let { settings ->
            val selectedLanguage = when {
                // Maps the stored preference to a dialog option: "none" selects the None entry
                // (null), the system-default case selects the "device" extra, and any other code
                // is passed through unchanged.
                settings.subtitleStyle.preferredLanguage == "none" -> null
                settings.subtitleStyle.isPreferredLanguageSystemDefault() -> "device"
                else -> settings.subtitleStyle.preferredLanguage
            }
            LanguageSelectionDialog(
                title = stringResource(R.string.essential_subtitle_language),
                selectedLanguage = selectedLanguage,
                showNoneOption = true,
                extraOptions = listOf(
                    "device" to stringResource(R.string.appearance_language_system)
                ),
                onLanguageSelected = { language ->
                    coroutineScope.launch {
                        // The chosen option, null included, is converted back to a stored
                        // preference before saving, and the dialog closes right away without
                        // waiting for the save.
                        viewModel.setSubtitlePreferredLanguage(
                            subtitleLanguageOptionToPreference(language)
                        )
                    }
                    showSubtitleLanguageDialog = false
                },
                onDismiss = { showSubtitleLanguageDialog = false }
            )
        }
    }

    // The audio dialog has no None option, so a null selection only closes it; the "default",
    // "device" and "original" keys are stored as given.
    if (showAudioLanguageDialog) {
        playerSettings?.let { settings ->
            LanguageSelectionDialog(
                title = stringResource(R.string.essential_audio_language),
                selectedLanguage = settings.preferredAudioLanguage,
                showNoneOption = false,
                extraOptions = listOf(
                    "default" to stringResource(R.string.audio_lang_media_default),
                    "device" to stringResource(R.string.audio_lang_device),
                    "original" to stringResource(R.string.audio_lang_original)
                ),
                onLanguageSelected = { language ->
                    language?.let { coroutineScope.launch { viewModel.setPreferredAudioLanguage(it) } }
                    showAudioLanguageDialog = false
                },
                onDismiss = { showAudioLanguageDialog = false }
            )
        }
    }

    // The chosen priority is saved asynchronously and the dialog closes straight away.
    if (showDecoderPriorityDialog) {
        playerSettings?.let { settings ->
            DecoderPriorityDialog(
                selectedPriority = settings.decoderPriority,
                onPrioritySelected = { priority ->
                    coroutineScope.launch { viewModel.setDecoderPriority(priority) }
                    showDecoderPriorityDialog = false
                },
                onDismiss = { showDecoderPriorityDialog = false }
            )
        }
    }

    // Only confirming turns P2P on; dismissing just clears the flag and leaves P2P off.
    if (showP2pConsentDialog) {
        P2pConsentDialog(
            onEnableP2p = {
                viewModel.setP2pEnabled(true)
                showP2pConsentDialog = false
            },
            onDismiss = { showP2pConsentDialog = false }
        )
    }
}

// Turning P2P off applies directly; turning it on goes through the consent dialog.
private fun handleP2pToggle(
    viewModel: PlaybackSettingsViewModel,
    torrentSettings: TorrentSettingsData?,
    showP2pConsentDialog: MutableState<Boolean>
) {
    // Does nothing until torrent settings have loaded, matching the row's disabled state.
    val settings = torrentSettings ?: return
    // Uses the snapshot passed in from composition: on turns off at once, while off opens the
    // consent dialog through the shared state.
    if (settings.p2pEnabled) {
        viewModel.setP2pEnabled(false)
    } else {
        showP2pConsentDialog.value = true
    }
}
