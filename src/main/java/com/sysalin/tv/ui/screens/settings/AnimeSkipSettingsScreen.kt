/*
 * Shows the AnimeSkip client id field only once the stored value has been read, and seeds it from
 * that value. Each edit updates the local text and also asks the view model to save it.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sysalin.tv.R
import com.sysalin.tv.ui.screens.account.InputField

/** The AnimeSkip client id, stored as it is typed. */
@Composable
fun AnimeSkipClientIdField(viewModel: AnimeSkipSettingsViewModel = hiltViewModel()) {
    val loaded by viewModel.clientId.collectAsStateWithLifecycle()
    // Renders nothing while the id is still null, so the field is never seeded with a placeholder
    // before the store answers.
    val stored = loaded ?: return
    // This state has no remember key, so it is seeded only on the first composition with a
    // non-null id. Later emissions from the store do not overwrite what the user is typing.
    var clientId by remember { mutableStateOf(stored) }
    // Every change is saved, including an empty string when the field is cleared.
    InputField(
        value = clientId,
        onValueChange = { clientId = it; viewModel.setClientId(it) },
        label = stringResource(R.string.anime_skip_client_id),
        modifier = Modifier.fillMaxWidth(),
    )
}
