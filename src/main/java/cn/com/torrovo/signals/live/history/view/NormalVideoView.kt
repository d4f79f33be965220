/*
 * Provides a playback control layer over a video surface: seekbar dragging, swipe gestures for
 * seeking, brightness and volume, fullscreen switching, a play button and share, chat, message and
 * like buttons. Player state codes arrive through handlePlayerStateChanged, which sets the play
 * icon, the progress timer and the loading or failed overlays. A repeating Timer posts progress
 * refreshes to the view while playing, and a one-shot Timer is scheduled after interaction.
 * Seekbar drags and horizontal swipes share seekStartPosition and seekPosition, and each commits
 * the position through playerController.seekTo when the gesture ends.
 */
package cn.com.torrovo.signals.live.history.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import cn.com.torrovo.R
import cn.com.torrovo.signals.live.history.base.BaseVideoView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import unnamed.PlayerUtils
import unnamed.StringUtils

/**
 * Touch, click and seekbar callbacks are all handled by this view itself, which registers as the
 * listener for each of its controls in init.
 */
class NormalVideoView @JvmOverloads constructor(
    val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseVideoView(mContext, attrs, defStyleAttr), View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    View.OnTouchListener {

    /**
     * These three flags gate the gesture kinds in onTouchMove. A gesture that is classified but
     * disabled still locks out the other kinds until the next ACTION_DOWN.
     */
    private var volumeEnabled = true
    private var brightnessEnabled = true
    private var seekEnabled = true
    /**
     * Set once adjustSeek has run in the current gesture, so finishSeek only seeks after a real
     * horizontal swipe.
     */
    private var seeking = false
    /**
     * At most one of these three is set per gesture. They are cleared on ACTION_DOWN and set on
     * the first move that passes swipeThreshold.
     */
    private var horizontalSwipe = false
    private var volumeSwipe = false
    private var brightnessSwipe = false
    private var shareListener: OnShareListener? = null
    private var messageVisibleListener: OnMessageVisibleListener? = null
    private var messageListener: OnMessageListener? = null
    private var likeListener: OnLikeListener? = null
    private var progressTask: ProgressTimerTask? = null
    private var progressTimer: Timer? = null
    /**
     * True between ACTION_DOWN and ACTION_UP. refreshProgress leaves the seekbar alone while it is
     * set.
     */
    private var touching = false
    private var hideTimer: Timer? = null
    private var hideTask: HideControlsTask? = null
    /**
     * Finger position at ACTION_DOWN. Move deltas are measured from here and not from the previous
     * move, so each adjust method works from its start value.
     */
    private var touchStartX = 0f
    private var touchStartY = 0f
    private var startVolume = 0
    private var startBrightness = 0f
    /**
     * The position when a drag or swipe began, and the position it would seek to. Both are shared
     * by seekbar drags and swipe seeks.
     */
    private var seekStartPosition: Long? = 0L
    private var seekPosition: Long? = 0L
    /**
     * Each dialog is built on first use and casts the context to Activity, so this view must be
     * created with an Activity context.
     */
    private val centerSeekDialog by lazy { createSeekDialog(this) }
    private var chatOpen = true
    /**
     * Minimum travel, in pixels, on the dominant axis before a move is classified as a swipe.
     */
    private val swipeThreshold = 60
    /**
     * Each lazy lookup runs findViewById on first access. init touches most of them, so those
     * views must exist once construction reaches it.
     */
    private val seekbar by lazy { findSeekbar(this) }
    private val fullscreenButton by lazy { findFullscreen(this) }
    private val fullscreenButton2 by lazy { findFullscreen2(this) }
    private val startButton by lazy { findStart(this) }
    private val ivShare by lazy { findIvShare(this) }
    private val ivMessage by lazy { findIvMessage(this) }
    val ivLike by lazy { findIvLike(this) }
    private val tvMessage by lazy { findTvMessage(this) }
    private val currentText by lazy { findCurrent(this) }
    private val totalText by lazy { findTotal(this) }
    private val loadingBar by lazy { findLoadingBar(this) }
    private val centerVolumeDialog by lazy { createVolumeDialog(this) }
    private val centerBrightnessDialog by lazy { createBrightnessDialog(this) }
    private val failedLayout by lazy { findFailedLayout(this) }
    private val surfaceView by lazy { findSurfaceContainer(this) }
    val tvLike by lazy { findTvLike(this) }

    override fun getLayoutId() = R.layout.standard_video_layout

    override fun getSurfaceContainer(): ViewGroup = surfaceView

    /**
     * Registering a click listener also makes each view clickable. For the surface container, this
     * lets taps reach onClick even though onTouch returns false.
     */
    init {
        getSurfaceContainer().setOnClickListener(this)
        getSurfaceContainer().setOnTouchListener(this)
        seekbar.setOnSeekBarChangeListener(this)
        fullscreenButton.setOnClickListener(this)
        fullscreenButton2.setOnClickListener(this)
        startButton.setOnClickListener(this)
        ivShare.setOnClickListener(this)
        ivMessage.setOnClickListener(this)
        tvMessage.setOnClickListener(this)
        ivLike.setOnClickListener(this)
    }

    /**
     * The helpers take the view as a parameter, so the nested timer tasks and runnables can reach
     * it through their weak references.
     */
    private companion object {
        private fun findSurfaceContainer(view: NormalVideoView) =
            view.findViewById<FrameLayout>(R.id.surface_container)

        private fun findSeekbar(view: NormalVideoView) =
            view.findViewById<SeekBar>(R.id.seekbar)

        private fun findStart(view: NormalVideoView) =
            view.findViewById<ImageView>(R.id.start)

        private fun findCurrent(view: NormalVideoView) =
            view.findViewById<TextView>(R.id.current)

        private fun findTotal(view: NormalVideoView) =
            view.findViewById<TextView>(R.id.total)

        private fun findFullscreen(view: NormalVideoView) =
            view.findViewById<ImageView>(R.id.fullscreen)

        private fun findFullscreen2(view: NormalVideoView) =
            view.findViewById<ImageView>(R.id.fullscreen2)

        private fun findIvShare(view: NormalVideoView) =
            view.findViewById<ImageView>(R.id.ivShare)

        private fun findIvMessage(view: NormalVideoView) =
            view.findViewById<ImageView>(R.id.ivMessage)

        private fun findIvLike(view: NormalVideoView) =
            view.findViewById<ImageView>(R.id.ivLike)

        private fun findTvMessage(view: NormalVideoView) =
            view.findViewById<TextView>(R.id.tvMessage)

        private fun findTvLike(view: NormalVideoView) =
            view.findViewById<TextView>(R.id.tvLike)

        private fun findLoadingBar(view: NormalVideoView) =
            view.findViewById<ProgressBar>(R.id.loading)

        private fun findFailedLayout(view: NormalVideoView) =
            view.findViewById<FrameLayout>(R.id.failed_layout)

        private fun createVolumeDialog(view: NormalVideoView) =
            CenterVolumeDialog.Builder(view.context as Activity).build()

        private fun createBrightnessDialog(view: NormalVideoView) =
            CenterBrightnessDialog.Builder(view.context as Activity).build()

        private fun createSeekDialog(view: NormalVideoView) =
            CenterSeekDialog.Builder(view.context as Activity).build()

        private fun setOverlayVisibility(view: NormalVideoView, failedLayoutVisi: Int, loadingVisi: Int) {
            view.failedLayout.visibility = failedLayoutVisi
            view.loadingBar.visibility = loadingVisi
        }

        private fun isProgressNeeded(view: NormalVideoView): Boolean {
            return view.isPlaying()
        }

        private fun refreshProgressStatic(view: NormalVideoView) {
            view.refreshProgress()
        }
    }

    /**
     * Fullscreen and normal mode each show just one of the two fullscreen buttons. Both buttons
     * route to onFullscreenClick.
     */
    override fun startFullScreen(isFullButton: Boolean) {
        super.startFullScreen(isFullButton)
        fullscreenButton.visibility = GONE
        fullscreenButton2.visibility = VISIBLE
    }

    override fun exitFullScreen() {
        super.exitFullScreen()
        fullscreenButton.visibility = VISIBLE
        fullscreenButton2.visibility = GONE
    }

    fun resetTimeDisplay() {
        currentText.text = PlayerUtils.formatTime(0)
        totalText.text = PlayerUtils.formatTime(0)
    }

    override fun setTitle(titleText: String) {
    }

    fun setFullscreenVisible(visible: Int) {
        fullscreenButton.visibility = visible
    }

    /**
     * The text shows seekPosition, not the progress argument, so seekPosition must already hold
     * the target.
     */
    private fun setProgressTextWithTouch(progress: Int) {
        currentText.text = PlayerUtils.formatTime(StringUtils.ifNull(seekPosition))
        seekbar.progress = progress
    }

    fun setMessageListener(listener: OnMessageListener?) {
        messageListener = listener
    }

    fun setOnLikeListener(listener: OnLikeListener?) {
        likeListener = listener
    }

    fun setOnMessageVisibleListener(listener: OnMessageVisibleListener?) {
        messageVisibleListener = listener
    }

    fun setOnShareListener(listener: OnShareListener?) {
        shareListener = listener
    }

    /**
     * The start button replays when the seekbar sits at 100, which onCompleted sets; otherwise it
     * toggles playback. The click is passed to the analytics tracker after dispatch for every
     * view, including unmatched ids.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.start -> if (seekbar.progress == 100) {
                replay()
            } else {
                togglePlayback()
            }

            R.id.reply_layout -> replay()
            R.id.surface_container -> onScreenTapped()
            R.id.fullscreen, R.id.fullscreen2 -> onFullscreenClick()
            R.id.ivShare -> shareListener?.onShare()
            // The chat state starts open, so the first tap closes it. The icon and listener always
            // receive the state after the flip.
            R.id.ivMessage -> {
                chatOpen = !chatOpen
                if (chatOpen) {
                    ivMessage.setImageResource(R.drawable.img_live_open_chat)
                } else {
                    ivMessage.setImageResource(R.drawable.img_live_close_chat)
                }
                messageVisibleListener?.onMessageVisibleChanged(chatOpen)
            }

            R.id.tvMessage -> messageListener?.onMessageClick()
            R.id.ivLike -> likeListener?.onLike()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    fun onFullscreenClick() {
        if (isFullScreen) {
            exitFullScreen()
        } else {
            startFullScreen(true)
        }
    }

    /**
     * Leaving fullscreen takes priority; only in normal mode is the player released and the
     * hosting activity finished.
     */
    fun onBackPressed() {
        if (isFullScreen) {
            exitFullScreen()
        } else {
            playerController?.release()
            PlayerUtils.findActivity(mContext).finish()
        }
    }

    /**
     * Programmatic progress updates are ignored, so only user drags move seekPosition. Multiplying
     * before dividing keeps precision: a duration of 200000 at 30 percent gives 60000.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressPercentage: Int, fromUser: Boolean) {
        if (!fromUser) {
            return
        }
        val duration = StringUtils.ifNull(playerController?.getDuration())
        seekPosition = duration * progressPercentage / 100
        showSeekOverlay(
            PlayerUtils.formatTime(StringUtils.ifNull(seekPosition)) + "/" + PlayerUtils.formatTime(duration),
            progressPercentage
        )
    }

    fun showSeekOverlay(progressText: String, seekBarProgress: Int) {
        centerSeekDialog.setSeekText(progressText)
        setProgressTextWithTouch(seekBarProgress)
    }

    /**
     * Both timers stop during a drag so refreshes cannot move the thumb and the controls are not
     * scheduled to hide. seekPosition starts at the current position, so releasing without moving
     * seeks back to it.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        cancelProgressTimer()
        cancelHideTimer()
        seekStartPosition = playerController?.getCurrentPosition()
        seekPosition = seekStartPosition
    }

    /**
     * The seek is committed only on release. Afterwards, progress refreshes resume and the hide
     * timer is rescheduled.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playerController?.seekTo(StringUtils.ifNull(seekPosition))
        hideSeekDialog()
        startProgressTimer()
        scheduleHideControls()
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar)
    }

    /**
     * Gestures are handled only while playing. Returning false lets the container's own touch
     * handling continue, so a tap still reaches onClick. Exceptions thrown while handling the
     * event are printed and swallowed.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (playerController?.isPlaying() != true) {
            return false
        }
        try {
            when (event?.action) {
                // Start values are captured here, and all gesture flags are cleared, so each
                // gesture is classified afresh.
                MotionEvent.ACTION_DOWN -> {
                    touching = true
                    touchStartX = event.x
                    touchStartY = event.y
                    startVolume = StringUtils.ifNull(playerController?.getVolume())
                    startBrightness = PlayerUtils.getBrightness(mContext)
                    seekStartPosition = StringUtils.ifNull(playerController?.getCurrentPosition())
                    seeking = false
                    horizontalSwipe = false
                    volumeSwipe = false
                    brightnessSwipe = false
                }

                MotionEvent.ACTION_MOVE -> {
                    onTouchMove(
                        event.x - touchStartX,
                        event.y - touchStartY,
                        event.x
                    )
                }

                // Releasing dismisses every gesture dialog and commits a pending swipe seek.
                MotionEvent.ACTION_UP -> {
                    touching = false
                    hideVolumeDialog()
                    hideBrightnessDialog()
                    hideSeekDialog()
                    finishSeek()
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return false
    }

    /**
     * Classification happens only while no flag is set, so the first qualifying move fixes the
     * gesture type. Vertical swipes on the left half adjust brightness and on the right half
     * volume. With width 1000 and a threshold of 60, a move of (10, -80) at x=700 becomes a volume
     * swipe.
     */
    fun onTouchMove(deltaX: Float, deltaY: Float, x: Float) {
        val absX = Math.abs(deltaX)
        val absY = Math.abs(deltaY)
        val width = width
        if (!horizontalSwipe && !volumeSwipe && !brightnessSwipe) {
            if (absX > absY && absX >= swipeThreshold) {
                horizontalSwipe = true
            } else if (absY > absX && x <= width / 2 && absY >= swipeThreshold) {
                brightnessSwipe = true
            } else if (absY > absX && x > width / 2 && absY >= swipeThreshold) {
                volumeSwipe = true
            }
        }
        when {
            horizontalSwipe && seekEnabled -> {
                adjustSeek(deltaX)
            }

            brightnessSwipe && brightnessEnabled -> {
                adjustBrightness(deltaY)
            }

            volumeSwipe && volumeEnabled -> {
                adjustVolume(deltaY)
            }
        }
    }

    /**
     * The swipe maps the view width to the whole duration. With width 1000, duration 600000 and a
     * start of 100000, a deltaX of 250 gives 250000. The result is clamped to 0..duration before
     * the overlay shows it as a percentage.
     */
    fun adjustSeek(deltaX: Float) {
        cancelProgressTimer()
        val width = width
        val totalDuration = StringUtils.ifNull(playerController?.getDuration())
        val startPosition = StringUtils.ifNull(seekStartPosition)
        seekPosition = startPosition + (deltaX / width * totalDuration).toInt()
        if (StringUtils.ifNull(seekPosition) >= totalDuration) {
            seekPosition = totalDuration
        }
        if (StringUtils.ifNull(seekPosition) < 0L) {
            seekPosition = 0L
        }
        showSeekOverlay(
            PlayerUtils.formatTime(StringUtils.ifNull(seekPosition)) + "/" + PlayerUtils.formatTime(totalDuration),
            (StringUtils.ifNull(seekPosition).toFloat() / totalDuration.toFloat() * 100).toInt()
        )
        seeking = true
    }

    /**
     * Seeks only if adjustSeek ran during this gesture, then resumes the progress timer that
     * adjustSeek cancelled.
     */
    fun finishSeek() {
        if (seeking) {
            playerController?.seekTo(StringUtils.ifNull(seekPosition))
            seeking = false
            startProgressTimer()
        }
    }

    /**
     * Brightness is a fraction from 0 to 1, and one view height of travel spans the full range.
     * Upward swipes have negative deltaY and raise it: start 0.5, height 800 and deltaY -200 give
     * 0.75, shown as 75.
     */
    fun adjustBrightness(deltaY: Float) {
        val height = getHeight()
        var brightness = startBrightness - deltaY / height
        if (brightness < 0.0f) {
            brightness = 0.0f
        }
        if (brightness > 1.0f) {
            brightness = 1.0f
        }
        PlayerUtils.setBrightness(mContext, brightness)
        setBrightnessProgress((brightness * 100.0f).toInt())
    }

    /**
     * One view height of travel spans the full volume range. With max 15, height 1000, start 5 and
     * deltaY -400, the volume becomes 11; it is truncated to an int, and the dialog shows
     * 11/15*100 = 73.
     */
    fun adjustVolume(deltaY: Float) {
        val maxVolume = StringUtils.ifNull(playerController?.getMaxVolume())
        val height = getHeight()
        var newVolume = startVolume.toFloat() - deltaY / height.toFloat() * maxVolume.toFloat()
        if (newVolume < 0.0f) {
            newVolume = 0.0f
        }
        if (newVolume > maxVolume) {
            newVolume = maxVolume.toFloat()
        }
        playerController?.setVolume(newVolume.toInt())
        setVolumeProgress((newVolume / maxVolume.toFloat() * 100.0f).toInt())
    }

    fun setVolumeProgress(volumeProgress: Int) {
        centerVolumeDialog.setVolumeProgress(volumeProgress)
    }

    fun setBrightnessProgress(volumeProgress: Int) {
        centerBrightnessDialog.setBrightnessProgress(volumeProgress)
    }

    fun hideSeekDialog() {
        centerSeekDialog.dismiss()
    }

    fun hideVolumeDialog() {
        centerVolumeDialog.dismiss()
    }

    fun hideBrightnessDialog() {
        centerBrightnessDialog.dismiss()
    }

    fun showPauseIcon() {
        startButton.setImageResource(R.drawable.img_live_play_pause)
    }

    fun showPlayIcon() {
        startButton.setImageResource(R.drawable.img_live_play)
    }

    fun onIdle() {
        cancelProgressTimer()
        updatePlayIcon(0)
        setOverlayVisibilityDelayed(View.GONE, View.GONE)
    }

    /**
     * State 5 shows the pause icon, and every other value shows the play icon.
     */
    fun updatePlayIcon(state: Int) {
        when (state) {
            -1 -> showPlayIcon()
            5 -> showPauseIcon()
            else -> showPlayIcon()
        }
    }

    fun onPreparing() {
        resetTimeDisplay()
        setOverlayVisibilityDelayed(View.GONE, View.VISIBLE)
    }

    /**
     * Time labels and the seekbar are shown only when the player reports a positive duration.
     * INVISIBLE keeps their layout space when hidden.
     */
    fun onPrepared() {
        val shouldShowTimeline = StringUtils.ifNull(playerController?.getDuration()) > 0
        val visibility = if (shouldShowTimeline) View.VISIBLE else View.INVISIBLE
        scheduleHideControls()
        currentText.visibility = visibility
        totalText.visibility = visibility
        seekbar.visibility = visibility
        setOverlayVisibilityDelayed(View.GONE, View.GONE)
    }

    fun onPlaying() {
        updatePlayIcon(5)
        startProgressTimer()
        setOverlayVisibilityDelayed(View.GONE, View.GONE)
    }

    fun onStopped() {
        updatePlayIcon(6)
        cancelProgressTimer()
        cancelHideTimer()
        setOverlayVisibilityDelayed(View.GONE, View.GONE)
    }

    fun onBufferingEnd() {
        setOverlayVisibilityDelayed(View.GONE, View.GONE)
    }

    fun onBuffering() {
        setOverlayVisibilityDelayed(View.GONE, View.VISIBLE)
    }

    fun onError() {
        updatePlayIcon(-1)
        cancelProgressTimer()
        setOverlayVisibilityDelayed(View.VISIBLE, View.GONE)
    }

    /**
     * The progress timer stops before the seekbar is forced to 100, so no later refresh overwrites
     * the completed state. That value of 100 makes the start button replay.
     */
    fun onCompleted() {
        updatePlayIcon(7)
        cancelProgressTimer()
        setOverlayVisibilityDelayed(View.GONE, View.GONE)
        seekbar.progress = 100
        currentText.text = totalText.getText()
    }

    /**
     * Routes the player's integer state codes to the handlers above. Unlisted codes are ignored.
     */
    override fun handlePlayerStateChanged(state: Int) {
        when (state) {
            0 -> onIdle()
            1 -> onPreparing()
            2 -> onPrepared()
            5 -> onPlaying()
            3 -> onBuffering()
            4 -> onBufferingEnd()
            6 -> onStopped()
            7 -> onCompleted()
            -1 -> onError()
        }
    }

    /**
     * Overlay changes are posted, so they run on the view's message queue after the current
     * callback returns.
     */
    fun setOverlayVisibilityDelayed(failedLayoutVisi: Int, loadingVisi: Int) {
        post {
            setOverlayVisibility(this, failedLayoutVisi, loadingVisi)
        }
    }

    /**
     * Cancels any pending hide first, so only one hide task is ever scheduled. It fires once, 2500
     * ms later, on the Timer's thread.
     */
    fun scheduleHideControls() {
        cancelHideTimer()
        hideTimer = Timer()
        hideTask = HideControlsTask(this)
        hideTimer?.schedule(hideTask, 2500L)
    }

    fun cancelHideTimer() {
        hideTimer?.let {
            if (it != null) {
                it.cancel()
            }
        }
        hideTask?.let {
            if (it != null) {
                it.cancel()
            }
        }
    }

    /**
     * Cancels any running timer first, so only one progress timer exists. The task runs
     * immediately and then every 300 ms.
     */
    fun startProgressTimer() {
        cancelProgressTimer()
        progressTimer = Timer()
        progressTask = ProgressTimerTask(this)
        progressTimer?.schedule(progressTask, 0L, 300L)
    }

    fun cancelProgressTimer() {
        progressTimer?.let {
            if (it != null) {
                it.cancel()
            }
        }
        progressTask?.let {
            if (it != null) {
                it.cancel()
            }
        }
    }

    /**
     * The percentage uses integer division, and a duration of 0 is replaced by 1 to avoid dividing
     * by zero. Position 30000 with duration 120000 gives 25. A result of 0 leaves the seekbar
     * untouched, as does any result while a finger is down.
     */
    fun refreshProgress() {
        val position = StringUtils.ifNull(playerController?.getCurrentPosition()).toInt()
        val duration = StringUtils.ifNull(playerController?.getDuration()).toInt()
        val percentage = position * 100 / if (duration != 0) duration else 1
        if (percentage != 0 && !touching) {
            seekbar.progress = percentage
        }
        currentText.text = PlayerUtils.formatTime(position.toLong())
        totalText.text = PlayerUtils.formatTime(duration.toLong())
    }

    /**
     * A tap reschedules the hide timer only while playing.
     */
    fun onScreenTapped() {
        if (playerController != null && playerController?.isPlaying() == true) {
            scheduleHideControls()
        }
    }

    interface OnMessageVisibleListener {
        fun onMessageVisibleChanged(visible: Boolean)
    }

    interface OnShareListener {
        fun onShare()
    }

    interface OnMessageListener {
        fun onMessageClick()
    }

    interface OnLikeListener {
        fun onLike()
    }

    class WeakViewRunnable(view: NormalVideoView) : Runnable {
        private val viewRef: WeakReference<NormalVideoView?> = WeakReference(view)

        override fun run() {
            viewRef.get()
        }
    }

    /**
     * Runs on the Timer thread and holds the view weakly, so a pending timer does not keep a
     * detached view alive. Work for the view is posted to its message queue.
     */
    class HideControlsTask(view: NormalVideoView) : TimerTask() {
        private val viewRef: WeakReference<NormalVideoView?> = WeakReference(view)

        override fun run() {
            viewRef.get()?.let { it.post(WeakViewRunnable(it)) }
        }
    }

    /**
     * Posted from ProgressTimerTask so the refresh touches views on the view's message queue, not
     * the Timer thread.
     */
    class ProgressUpdateRunnable(view: NormalVideoView) : Runnable {
        private val viewRef: WeakReference<NormalVideoView?> = WeakReference(view)

        override fun run() {
            viewRef.get()?.let { refreshProgressStatic(it) }
        }
    }

    /**
     * Fires every 300 ms but posts a refresh only while the view is still referenced and playing.
     */
    class ProgressTimerTask(view: NormalVideoView) : TimerTask() {
        private val viewRef: WeakReference<NormalVideoView?> = WeakReference(view)

        override fun run() {
            val view = viewRef.get()
            if (view != null && isProgressNeeded(view)) {
                view.post(ProgressUpdateRunnable(view))
            }
        }
    }
}
