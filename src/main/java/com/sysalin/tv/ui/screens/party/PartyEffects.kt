/*
 * Turns watch-party repository events into short toasts and refreshes party availability whenever
 * the screen starts. Each event kind maps to one localized string, filled in with the member name,
 * media title or control setting when the event carries one.
 */
package com.sysalin.tv.ui.screens.party

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.sysalin.tv.R
import com.sysalin.tv.core.party.PartyEvent
import com.sysalin.tv.core.party.PartyRepository

@Composable
internal fun PartyEffects(repository: PartyRepository) {
    val context = LocalContext.current
    // Fires on every ON_START, not only on first composition, so coming back to the screen
    // refreshes availability again.
    LifecycleEventEffect(Lifecycle.Event.ON_START) {
        repository.refreshAvailability()
    }
    // Keyed on repository and context, so a change to either cancels the running collection and
    // restarts it on the new pair.
    LaunchedEffect(repository, context) {
        repository.events.collect { event ->
            val message = when (event) {
                is PartyEvent.MemberJoined -> context.getString(R.string.party_member_joined, event.name)
                is PartyEvent.MemberLeft -> context.getString(R.string.party_member_left, event.name)
                PartyEvent.Removed -> context.getString(R.string.party_removed)
                PartyEvent.Ended -> context.getString(R.string.party_ended)
                is PartyEvent.MediaChanged -> context.getString(R.string.party_media_changed, event.media.title)
                is PartyEvent.ControlChanged -> context.getString(
                    if (event.hostOnly) R.string.party_control_host_only
                    else R.string.party_control_everyone
                )
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
