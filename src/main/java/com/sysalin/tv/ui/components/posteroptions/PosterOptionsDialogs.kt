/*
 * Renders the long-press options for whichever poster the controller targets; a null target draws
 * nothing. Playability is checked asynchronously for each target, while library membership and
 * watched movies are collected as flows. A confirm flag switches the buttons between the normal
 * list and the removal confirmation. Each action closes the options through the controller, except
 * Cancel and the library press on a saved title, which switch lists instead. A focus requester
 * rebuilt with each list moves focus to that list's first button.
 */
package com.sysalin.tv.ui.components.posteroptions

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.Button
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.ui.components.PlaybackAvailabilityViewModel
import com.sysalin.tv.ui.components.SysalinDialog
import kotlinx.coroutines.CoroutineScope

/**
 * The options of the poster [controller] shows: go to details, play manually (a movie a source
 * can play, when [onPlay] is given), mark a movie watched and add to or remove from the library
 * (removal asks first: Remove anyway, Cancel). The actions run in [scope], which outlives the dialog.
 */
@Composable
fun PosterOptionsDialog(
    controller: PosterOptionsController,
    scope: CoroutineScope,
    onOpenDetails: (MetaPreview, String) -> Unit,
    onPlay: ((MetaPreview) -> Unit)? = null,
) {
    // Returns before the view model lookup and the flows below, so none of them start while no
    // poster is targeted.
    val target = controller.target.collectAsState().value ?: return
    val item = target.item
    val isMovie = item.type == "movie"
    val availability: PlaybackAvailabilityViewModel = hiltViewModel()
    // Starts at false and is recomputed for each target. The addon and server check runs only when
    // a play callback exists and the item is a movie, because the && chain stops at the first
    // false.
    val playable by produceState(false, target) {
        value = onPlay != null && isMovie && availability.isPlayable(item.apiType, item.id)
    }
    // The flow is remembered per target, so recomposition does not build a new one and restart
    // collection at false.
    val inLibrary by remember(target) { controller.isInLibrary(item) }.collectAsState(false)
    val watchedMovieIds by controller.watchedMovieIds.collectAsState(emptySet())
    // Reset to the normal list whenever a different poster is targeted.
    var confirmRemove by remember(target) { mutableStateOf(false) }
    // A fresh requester for each list switch. Its change makes the LaunchedEffect at the end run
    // again and focus the first button of the list now shown.
    val firstFocus = remember(target, confirmRemove) { FocusRequester() }
    val buttonModifier = Modifier.fillMaxWidth()
    SysalinDialog(onDismiss = controller::dismiss, title = item.name, subtitle = item.releaseInfo) {
        if (confirmRemove) {
            // Confirming removes the title, because toggleLibrary is only reached here when the
            // title is in the library, and it closes the options.
            Button(
                onClick = { controller.toggleLibrary(scope, target) },
                modifier = buttonModifier.focusRequester(firstFocus),
                content = ComposableSingletonsPosterOptionsDialog.removeAnywayLabel,
            )
            Button(onClick = { confirmRemove = false }, modifier = buttonModifier, content = ComposableSingletonsPosterOptionsDialog.cancelLabel)
        } else {
            Button(
                onClick = {
                    controller.dismiss()
                    onOpenDetails(item, target.addonBaseUrl)
                },
                modifier = buttonModifier.focusRequester(firstFocus),
                content = ComposableSingletonsPosterOptionsDialog.goToDetailsLabel,
            )
            // Stays hidden until the asynchronous check above turns the value true, so the button
            // can appear a moment after the dialog opens.
            if (playable) {
                Button(onClick = {
                    controller.dismiss()
                    onPlay?.invoke(item)
                }, modifier = buttonModifier) { Text(stringResource(R.string.play_manually)) }
            }
            // Shown only for movies whose id is in neither the watched-movie set nor the fully
            // watched series ids.
            if (isMovie && item.id !in watchedMovieIds && !controller.isWatched(item)) {
                Button(onClick = { controller.markWatched(scope) }, modifier = buttonModifier) { Text(stringResource(R.string.hero_mark_watched)) }
            }
            // For a title already in the library, the first press only asks for confirmation.
            // Otherwise it adds the title at once and closes the options. The check mark shows the
            // current membership.
            Button(onClick = { if (inLibrary) confirmRemove = true else controller.toggleLibrary(scope, target) }, modifier = buttonModifier) {
                Text(stringResource(R.string.nav_library))
                if (inLibrary) Icon(imageVector = Icons.Default.Check, contentDescription = null)
            }
        }
    }
    // runCatching wraps requestFocus because it throws when the requester is not yet attached to
    // any focusable node.
    LaunchedEffect(firstFocus) { runCatching { firstFocus.requestFocus() } }
}
