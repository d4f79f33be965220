/*
 * Plays one path at a time on a fresh platform MediaPlayer and reports each step through the
 * callback, with audio volume handled by the system music stream rather than the player. play()
 * releases any previous player, hooks up the listeners and starts asynchronous preparation. The
 * prepared flag is set only by the prepared listener and cleared on error or release. start,
 * seekTo, isPlaying, getDuration and getCurrentPosition do nothing, or return false or 0, until
 * then. release() drops the player and reports idle, and play() reuses it, so a replay reports 0
 * and then 1.
 */
package cn.com.torrovo.signals.live.history.base

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.view.Surface

/**
 * Plays one video on a surface with the platform media player and reports its states to
 * [onStateChanged]: 0 idle, 1 preparing, 2 prepared, 3 buffering, 4 buffering ended, 5 playing,
 * 6 paused, 7 completed, -1 error.
 */
class PlayerController(context: Context, private val onStateChanged: (Int) -> Unit) {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var player: MediaPlayer? = null
    private var prepared = false

    /** Starts loading [path] onto [surface]; playback begins once it is prepared. */
    fun play(path: String, surface: Surface) {
        // Freeing the old player first means callers never have two players drawing on the surface
        // at once.
        release()
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        mediaPlayer.setSurface(surface)
        // Playback starts as soon as preparation ends, so state 2 is always followed at once by
        // state 5.
        mediaPlayer.setOnPreparedListener {
            prepared = true
            onStateChanged(STATE_PREPARED)
            it.start()
            onStateChanged(STATE_PLAYING)
        }
        mediaPlayer.setOnInfoListener { _, what, _ ->
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> onStateChanged(STATE_BUFFERING)
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> onStateChanged(STATE_BUFFERING_END)
            }
            false
        }
        mediaPlayer.setOnCompletionListener { onStateChanged(STATE_COMPLETED) }
        mediaPlayer.setOnErrorListener { _, _, _ ->
            prepared = false
            onStateChanged(STATE_ERROR)
            // Returning true marks the error as handled, so the completion listener is not called
            // as well and state 7 does not follow -1.
            true
        }
        try {
            mediaPlayer.setDataSource(path)
            onStateChanged(STATE_PREPARING)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            // A bad path fails here before preparation starts, so prepared stays false and the
            // controls stay inert until the next play().
            onStateChanged(STATE_ERROR)
        }
    }

    fun isPlaying(): Boolean = prepared && player?.isPlaying == true

    fun start() {
        if (!prepared) return
        player?.start()
        onStateChanged(STATE_PLAYING)
    }

    fun pause() {
        if (!isPlaying()) return
        player?.pause()
        onStateChanged(STATE_PAUSED)
    }

    fun seekTo(position: Long) {
        // The position is in milliseconds, as MediaPlayer.seekTo takes it.
        if (prepared) player?.seekTo(position.toInt())
    }

    fun getDuration(): Long = if (prepared) (player?.duration ?: 0).toLong() else 0L

    fun getCurrentPosition(): Long = if (prepared) (player?.currentPosition ?: 0).toLong() else 0L

    fun getVolume(): Int = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

    fun getMaxVolume(): Int = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

    fun setVolume(volume: Int) {
        // The value is clamped to the stream's range; with a maximum of 15, 20 sets 15 and -3 sets
        // 0. Flags 0 shows no system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume.coerceIn(0, getMaxVolume()), 0)
    }

    fun release() {
        // With no player there is nothing to free and no idle state is reported, so the first
        // play() starts straight at preparing.
        val mediaPlayer = player ?: return
        player = null
        prepared = false
        mediaPlayer.release()
        onStateChanged(STATE_IDLE)
    }

    companion object {
        const val STATE_ERROR = -1
        const val STATE_IDLE = 0
        const val STATE_PREPARING = 1
        const val STATE_PREPARED = 2
        const val STATE_BUFFERING = 3
        const val STATE_BUFFERING_END = 4
        const val STATE_PLAYING = 5
        const val STATE_PAUSED = 6
        const val STATE_COMPLETED = 7
    }
}
