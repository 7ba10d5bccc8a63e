/*
 * Holds two composable lambdas for the party code entry screen as vals of a singleton object, so
 * callers reuse one instance rather than building a new lambda each time. One is a 20dp backspace
 * icon and the other is the semibold join button label. Both resolve their strings from resources
 * at composition.
 */
package com.sysalin.tv.ui.screens.party

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Backspace
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R

/**
 * Composable lambdas used by the party code entry screen.
 */
internal object ComposableSingletonsPartyCode {

    /**
     * The content description is the delete action string, so accessibility services announce this
     * icon as delete.
     */
    val backspaceIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.Backspace,
                contentDescription = stringResource(R.string.action_delete),
                modifier = Modifier.size(20.dp),
            )
        }

    /**
     * Only the label is supplied here; the button around it lives elsewhere.
     */
    val joinButtonText: @Composable () -> Unit =
        {
            Text(
                text = stringResource(R.string.party_join_action),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
        }

}
