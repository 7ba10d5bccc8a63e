/*
 * Holds three composable lambdas for the party screen as singleton fields. The first draws a
 * backdrop from a nullable image. The second is an error line for AnimatedContent keyed on the
 * current PartyError. The third is a host hint for an AnimatedVisibility slot. The backdrop and
 * the error line handle a null input themselves, so callers can pass nullable state straight
 * through.
 */
package com.sysalin.tv.ui.screens.party

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.core.party.PartyError
import com.sysalin.tv.ui.screens.stream.StreamBackdrop
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * Composable lambdas used by the party screen.
 */
internal object ComposableSingletonsPartyScreen {

    val backdrop: @Composable (String?) -> Unit =
        { image ->
            if (image != null) {
                // A null image composes nothing. Otherwise the image string goes to StreamBackdrop
                // unchanged, with false as its second argument.
                StreamBackdrop(image, false)
            }
        }

    // Shows the message of the current error, or empty text when there is none.
    val errorMessage: @Composable AnimatedContentScope.(PartyError?) -> Unit =
        { current ->
            Text(
                text = current?.let { stringResource(it.messageRes) } ?: "",
                style = MaterialTheme.typography.bodyMedium,
                color = SysalinTheme.colors.error,
                minLines = 1,
            )
        }

    /**
     * The hint is always the same resource string in the theme's tertiary text color. Whether it
     * shows is left to the enclosing visibility animation.
     */
    val hostHint: @Composable AnimatedVisibilityScope.() -> Unit =
        {
            Text(
                text = stringResource(R.string.party_host_hint),
                style = MaterialTheme.typography.bodySmall,
                color = SysalinTheme.colors.textTertiary,
            )
        }

}
