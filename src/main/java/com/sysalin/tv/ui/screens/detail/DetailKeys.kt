package com.sysalin.tv.ui.screens.detail

import android.content.Context
import android.view.KeyEvent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.res.stringResource
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.Video

/** The episode step a D-pad key makes: +1 towards the next episode (right, or left in RTL), -1 back, else 0. */
internal fun episodeStepForKey(keyCode: Int, isRtl: Boolean): Int = when (keyCode) {
    KeyEvent.KEYCODE_DPAD_RIGHT -> if (isRtl) -1 else 1
    KeyEvent.KEYCODE_DPAD_LEFT -> if (isRtl) 1 else -1
    else -> 0
}

/** D-pad centre and the Enter keys. */
internal fun isSelectKey(keyCode: Int): Boolean =
    keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
        keyCode == KeyEvent.KEYCODE_ENTER ||
        keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER

/** "S1 E2" for an episode. */
@Composable
internal fun selectedEpisodeLabel(episode: Video): String =
    stringResource(R.string.season_episode_format, episode.season ?: 0, episode.episode ?: 0)

/** An episode's still decoded at the overlay's pixel size. */
internal fun episodeOverlayBackdropRequest(context: Context, url: String, widthPx: Int, heightPx: Int): ImageRequest =
    ImageRequest.Builder(context)
        .data(url)
        .size(widthPx, heightPx)
        .crossfade(true)
        .build()

/** The page may scroll for a company row's focus unless keys are repeating fast or it is scrolling already. */
internal fun allowCompanyPageScroll(tapScroll: DetailTapScroll, listState: LazyListState): Boolean =
    !tapScroll.rapidDown && !listState.isScrollInProgress

/**
 * Records a key on the detail page: a D-pad key-down's code in [lastDetailDpadKey], and whether Up
 * or Down come fast (repeating as it is held, or pressed again within 150 ms); a key-up ends that.
 */
internal fun DetailTapScroll.record(event: KeyEvent, lastDetailDpadKey: MutableIntState) {
    if (event.action != KeyEvent.ACTION_DOWN) {
        rapidDown = false
        return
    }
    rapidDown = isVerticalDown(event) && (event.repeatCount > 0 || (event.keyCode == lastKey && event.eventTime - lastDownAt < 150))
    lastKey = event.keyCode
    lastDownAt = event.eventTime
    if (event.keyCode in KeyEvent.KEYCODE_DPAD_UP..KeyEvent.KEYCODE_DPAD_RIGHT) lastDetailDpadKey.intValue = event.keyCode
}

/** An Up or Down key-down. */
internal fun DetailTapScroll.isVerticalDown(event: KeyEvent): Boolean =
    event.action == KeyEvent.ACTION_DOWN && (event.keyCode == KeyEvent.KEYCODE_DPAD_UP || event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN)

/** How a company logo is drawn so it reads on the dark page. */
enum class KhLogoInk(val filter: ColorFilter?) {
    /** Transparent edges: the logo's own colours. */
    TRANSPARENT(null),

    /** A dark logo on a light plate: inverted to light on dark. */
    DARK_ON_LIGHT(
        ColorFilter.colorMatrix(
            ColorMatrix(
                floatArrayOf(
                    -1f, 0f, 0f, 0f, 255f,
                    0f, -1f, 0f, 0f, 255f,
                    0f, 0f, -1f, 0f, 255f,
                    0f, 0f, 0f, 1f, 0f,
                )
            )
        )
    ),

    /** Already light on dark. */
    LIGHT_ON_DARK(null),
}
