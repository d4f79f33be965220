// Stand-in for the Amazon IVS player (com.amazonaws.ivs.player): its native player cannot load on the
// JVM host. It plays the stream with the platform's android.media.MediaPlayer and reports that
// player's states, video size and errors to the listeners.
package com.amazonaws.ivs.player

import android.content.Context
import android.net.Uri
import android.view.Surface
import java.nio.ByteBuffer

/**
 * In this stub Player declares no methods, unlike the IVS SDK, whose Player interface declares
 * load, play, pause, release and the rest, so here those calls are reachable only through
 * MediaPlayer.
 */
interface Player {
    enum class State { IDLE, READY, BUFFERING, PLAYING, ENDED }

    /**
     * Nothing here ever calls onCue, onMetadata, onQualityChanged or onSeekCompleted, whereas the
     * SDK reports cues, metadata, quality changes and completed seeks through them.
     */
    abstract class Listener {
        abstract fun onStateChanged(state: State)
        abstract fun onVideoSizeChanged(width: Int, height: Int)
        abstract fun onCue(cue: Cue)
        abstract fun onDurationChanged(durationMs: Long)
        abstract fun onError(exception: PlayerException)
        abstract fun onMetadata(type: String, data: ByteBuffer)
        abstract fun onQualityChanged(quality: Quality)
        abstract fun onRebuffering()
        abstract fun onSeekCompleted(positionMs: Long)
    }
}

open class Cue

class Quality

class PlayerException(message: String) : Exception(message)

class MediaPlayer(private val context: Context) : Player {
    private val listeners = mutableListOf<Player.Listener>()
    private val platform = android.media.MediaPlayer()
    private var surface: Surface? = null
    private var prepared = false

    init {
        platform.setOnPreparedListener {
            prepared = true
            listeners.forEach { it.onDurationChanged(platform.duration.toLong()) }
            state(Player.State.READY)
        }
        platform.setOnInfoListener { _, what, _ ->
            when (what) {
                android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START -> { state(Player.State.BUFFERING); listeners.forEach { it.onRebuffering() } }
                android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END -> state(if (platform.isPlaying) Player.State.PLAYING else Player.State.READY)
            }
            true
        }
        platform.setOnVideoSizeChangedListener { _, width, height -> listeners.forEach { it.onVideoSizeChanged(width, height) } }
        platform.setOnCompletionListener { state(Player.State.ENDED) }
        platform.setOnErrorListener { _, what, extra ->
            prepared = false
            fail("Playback failed ($what, $extra)")
            true
        }
    }

    fun addListener(listener: Player.Listener) {
        listeners += listener
    }

    fun setSurface(surface: Surface?) {
        this.surface = surface
        platform.setSurface(surface)
    }

    /** Opens [uri]; the state goes to BUFFERING, then READY once the stream can play. */
    fun load(uri: Uri) {
        prepared = false
        platform.reset()
        try {
            platform.setDataSource(context, uri)
            platform.setSurface(surface)
            platform.prepareAsync()
            state(Player.State.BUFFERING)
        } catch (e: Exception) {
            fail("Cannot load $uri: ${e.message}")
        }
    }

    fun play() {
        if (prepared && !platform.isPlaying) {
            platform.start()
            state(Player.State.PLAYING)
        }
    }

    fun pause() {
        if (prepared && platform.isPlaying) {
            platform.pause()
            state(Player.State.READY)
        }
    }

    fun release() {
        prepared = false
        listeners.clear()
        platform.release()
    }

    private fun state(state: Player.State) = listeners.toList().forEach { it.onStateChanged(state) }

    private fun fail(message: String) {
        state(Player.State.IDLE)
        listeners.toList().forEach { it.onError(PlayerException(message)) }
    }
}
