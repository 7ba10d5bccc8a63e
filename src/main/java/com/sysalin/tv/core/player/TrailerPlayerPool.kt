package com.sysalin.tv.core.player

import android.content.Context
import android.util.Log
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MergingMediaSource
import com.sysalin.tv.data.local.PlayerSettingsDataStore
import com.sysalin.tv.data.local.TrailerSettingsDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The pool the screens that show trailers take their player from (MainScreen provides MainActivity's). */
val LocalTrailerPlayerPool = staticCompositionLocalOf<TrailerPlayerPool?> { null }

/** The players trailers play in, shared by the screens that show them. */
@Singleton
class TrailerPlayerPool @Inject constructor(
    @ApplicationContext private val context: Context,
    private val playerSettingsDataStore: PlayerSettingsDataStore,
    private val trailerSettingsDataStore: TrailerSettingsDataStore,
) {
    private var player: ExoPlayer? = null
    private var owner: Any? = null
    private val _isPlaying = MutableStateFlow(false)

    /** Whether a trailer is playing now. */
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    /**
     * Plays [videoUrl] (with [audioUrl] beside it, when given) for [owner], stopping the trailer
     * another screen played; [listener] hears the player. Gives the player to draw.
     */
    fun play(owner: Any, videoUrl: String, audioUrl: String?, muted: Boolean, listener: Player.Listener): ExoPlayer {
        this.owner?.let(::release)
        val factory = DefaultMediaSourceFactory(context)
        val sources = listOfNotNull(videoUrl, audioUrl).map { factory.createMediaSource(MediaItem.fromUri(it)) }
        val created = ExoPlayer.Builder(context).build().apply {
            setMediaSource(if (sources.size > 1) MergingMediaSource(*sources.toTypedArray()) else sources.single())
            volume = if (muted) 0f else 1f
            addListener(object : Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    _isPlaying.value = isPlaying
                }
            })
            addListener(listener)
            playWhenReady = true
            prepare()
        }
        Log.i(TAG, "trailer plays $videoUrl${audioUrl?.let { " with $it" }.orEmpty()}")
        player = created
        this.owner = owner
        return created
    }

    /** Stops and frees the trailer [owner] played; another owner's trailer plays on. */
    fun release(owner: Any) {
        if (this.owner !== owner) return
        player?.release()
        player = null
        this.owner = null
        _isPlaying.value = false
    }

    private companion object {
        const val TAG = "TrailerPlayerPool"
    }
}
