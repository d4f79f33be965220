/*
 * Subclasses supply the layout and the container for the video. The layout is inflated in init,
 * before subclass properties are initialised, so getLayoutId must not depend on them. Playback
 * needs a controller and TextureView from initialize, a surface from that view, and a non-empty
 * path. The path and the surface can arrive in either order, and startIfReady plays once both are
 * there. Player states arrive through post, so handlePlayerStateChanged runs on the UI thread.
 * Fullscreen state is tracked here and reported to one listener.
 */
package cn.com.torrovo.signals.live.history.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.ViewGroup
import android.widget.FrameLayout
import unnamed.PlayerUtils

/**
 * A video player view: inflates [getLayoutId], shows the video in [getSurfaceContainer], plays the
 * path given with [setVideoPath] through a [PlayerController] once [initialize] ran, reports the
 * player's states to [handlePlayerStateChanged] and switches to and from fullscreen.
 */
abstract class BaseVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    protected var playerController: PlayerController? = null
    private var surface: Surface? = null
    private var videoPath: String? = null
    private var playerConfig: PlayerConfig? = null
    private var fullScreenChangeListener: ((Boolean) -> Unit)? = null

    var isFullScreen: Boolean = false
        private set

    init {
        inflate(context, getLayoutId(), this)
    }

    abstract fun getLayoutId(): Int

    abstract fun getSurfaceContainer(): ViewGroup

    open fun setTitle(titleText: String) {}

    open fun handlePlayerStateChanged(state: Int) {}

    /** Creates the player and the surface it draws on; playback starts once a path is set. */
    fun initialize() {
        // Returns early while a controller exists, so repeated calls add no second TextureView.
        if (playerController != null) return
        playerController = PlayerController(context) { state -> post { handlePlayerStateChanged(state) } }
        val textureView = TextureView(context)
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                surface = Surface(texture)
                startIfReady()
            }

            override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

            // Returning true lets the TextureView release its SurfaceTexture. The Surface made
            // from it is released here, and playback then waits for a new texture.
            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                surface?.release()
                surface = null
                return true
            }

            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
        }
        // Index 0 puts the video beneath any views already in the container.
        getSurfaceContainer().addView(
            textureView,
            0,
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        )
    }

    fun setVideoPath(path: String) {
        videoPath = path
        startIfReady()
    }

    fun setPlayerConfig(config: PlayerConfig) {
        playerConfig = config
        setTitle(config.title)
    }

    private fun startIfReady() {
        // A null or empty path means there is nothing to play yet.
        val path = videoPath?.takeIf { it.isNotEmpty() } ?: return
        val target = surface ?: return
        playerController?.play(path, target)
    }

    fun isPlaying(): Boolean = playerController?.isPlaying() == true

    /** Pauses while playing, resumes otherwise. */
    fun togglePlayback() {
        val controller = playerController ?: return
        if (controller.isPlaying()) controller.pause() else controller.start()
    }

    /** Plays the video again from its start. */
    fun replay() {
        // Calls play again with the same path and surface; nothing happens before both exist.
        val path = videoPath ?: return
        val target = surface ?: return
        playerController?.play(path, target)
    }

    fun pause() {
        playerController?.pause()
    }

    fun release() {
        playerController?.release()
        playerController = null
    }

    fun setOnFullScreenChangeListener(listener: (Boolean) -> Unit) {
        fullScreenChangeListener = listener
    }

    fun setFullscreen(fullscreen: Boolean) {
        // Entering this way keeps the current orientation, since only the fullscreen button turns
        // the screen to landscape.
        if (fullscreen) startFullScreen(false) else exitFullScreen()
    }

    /** Hides the system bars; from the fullscreen button the screen also turns to landscape. */
    open fun startFullScreen(isFullButton: Boolean) {
        // The guard keeps repeated calls from hiding the bars again or notifying the listener
        // twice.
        if (isFullScreen) return
        isFullScreen = true
        val activity = PlayerUtils.findActivity(context)
        if (isFullButton) activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        PlayerUtils.hideStatusBar(activity, true)
        PlayerUtils.hideNavigationBar(activity)
        fullScreenChangeListener?.invoke(true)
    }

    open fun exitFullScreen() {
        if (!isFullScreen) return
        isFullScreen = false
        val activity = PlayerUtils.findActivity(context)
        // Leaving always sets portrait, however fullscreen was entered.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        PlayerUtils.showStatusBar(activity, true)
        PlayerUtils.showNavigationBar(activity)
        fullScreenChangeListener?.invoke(false)
    }
}
