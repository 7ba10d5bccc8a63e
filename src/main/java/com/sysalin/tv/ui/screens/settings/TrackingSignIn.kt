package com.sysalin.tv.ui.screens.settings

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.ui.components.SysalinDialog
import com.sysalin.tv.ui.theme.SysalinTheme
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** A sign-in that waits for the user to enter [userCode] on the page at [verificationUrl]. */
data class TrackingSignInCode(val userCode: String, val verificationUrl: String)

/** One tracking account of the active profile: who is signed in, a code that waits, the last failure. */
data class TrackingAccountState(
    val signedIn: Boolean = false,
    val username: String? = null,
    val code: TrackingSignInCode? = null,
    val error: String? = null,
)

/** What one poll of a waiting sign-in answered. */
internal enum class TrackingSignInPoll { PENDING, SLOW_DOWN, SIGNED_IN, EXPIRED, DENIED }

/**
 * Polls every [intervalSeconds] (five seconds longer after each SLOW_DOWN) until the code is
 * approved, denied or expired, at the latest after [expiresInSeconds]; gives that answer.
 */
internal suspend fun awaitTrackingSignIn(
    intervalSeconds: Int,
    expiresInSeconds: Int,
    poll: suspend () -> TrackingSignInPoll,
): TrackingSignInPoll {
    var intervalMs = intervalSeconds.coerceAtLeast(1) * 1000L
    var leftMs = expiresInSeconds * 1000L
    while (leftMs > 0) {
        delay(intervalMs)
        leftMs -= intervalMs
        when (val answer = poll()) {
            TrackingSignInPoll.PENDING -> Unit
            TrackingSignInPoll.SLOW_DOWN -> intervalMs += 5_000L
            else -> return answer
        }
    }
    return TrackingSignInPoll.EXPIRED
}

/**
 * Runs one sign-in: [signIn] asks the service for a code, shows it through its argument and waits
 * for the answer; [state] then carries what the user is told of a sign-in that did not end signed
 * in, and [onSignedIn] runs after one that did.
 */
internal fun CoroutineScope.launchTrackingSignIn(
    context: Context,
    state: MutableStateFlow<TrackingAccountState>,
    signIn: suspend (showCode: (TrackingSignInCode) -> Unit) -> TrackingSignInPoll,
    onSignedIn: suspend () -> Unit,
): Job = launch {
    try {
        val answer = signIn { code -> state.value = TrackingAccountState(code = code) }
        state.value = TrackingAccountState(error = signInError(context, answer))
        if (answer == TrackingSignInPoll.SIGNED_IN) onSignedIn()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        state.value = TrackingAccountState(error = context.getString(R.string.tracking_sign_in_failed, e.message ?: e.javaClass.simpleName))
    }
}

private fun signInError(context: Context, answer: TrackingSignInPoll): String? = when (answer) {
    TrackingSignInPoll.SIGNED_IN -> null
    TrackingSignInPoll.DENIED -> context.getString(R.string.tracking_sign_in_denied)
    else -> context.getString(R.string.tracking_sign_in_expired)
}

/** The code to enter and where, while a sign-in to [service] waits; Cancel ends the wait. */
@Composable
internal fun TrackingSignInDialog(service: String, code: TrackingSignInCode, onCancel: () -> Unit) {
    SysalinDialog(
        onDismiss = onCancel,
        title = stringResource(R.string.tracking_sign_in_title, service),
        subtitle = stringResource(R.string.tracking_sign_in_code, code.verificationUrl),
    ) {
        Text(text = code.userCode, style = MaterialTheme.typography.displaySmall, color = SysalinTheme.colors.textPrimary)
        SettingsDialogActionRow {
            SettingsDialogActionButton(text = stringResource(R.string.action_cancel), onClick = onCancel)
        }
    }
}
