package com.sysalin.tv.ui.screens.detail

import android.os.Looper
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.lazy.LazyListState
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.MetaCastMember
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The detail page's first key, sent to the activity as a remote sends it and drawn frame by frame
 * on the main looper, as on a device (the compose test rule runs the page's work in another order).
 * Its own instrumented package gives it a sandbox of its own: the page it leaves composed would keep
 * the compose test rule's tests, and the start runner, from idling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h180dp-land-television-xhdpi", instrumentedPackages = ["com.sysalin.tv.ui.screens.detail"])
class MetaDetailsFirstKeyTest {
    @Test
    fun theFirstKeysMoveScrollsThePageAsLaterKeysDo() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val meta = Meta(
            id = "tt1", type = "movie", name = "Film", genres = listOf("Drama"),
            castMembers = listOf(MetaCastMember(name = "Ann", character = "Hero", tmdbId = 42)),
        )
        val listState = LazyListState()
        activity.setContent { DetailsPage(MetaDetailsUiState(isLoading = false, meta = meta), mutableListOf(), listState) }
        frames(1_000)
        // The page opens at its top, Play focused, the genres below the screen's edge; the first
        // key's own move, down to them, scrolls the page.
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { activity.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_DPAD_DOWN)) }
        frames(1_000)
        assertTrue(listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 0)
    }

    private fun frames(ms: Long) = repeat((ms / 16).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
}
