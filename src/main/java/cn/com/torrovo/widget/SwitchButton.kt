package cn.com.torrovo.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.FrameLayout

/**
 * An on/off switch with a third, waiting state: with a loading listener set, a tap moves the thumb
 * to the middle and asks the listener, and the caller settles the switch with [setState] once it
 * knows the answer. Taps and [setState] call the change listener; [setSwitchState] may keep it quiet.
 */
class SwitchButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class State { True, False, Wait }

    /**
     * The state the thumb has come to rest in; [update] is called when a move ends.
     */
    class StateTracker(private var current: State) {
        fun update(state: State) {
            current = state
        }

        fun currentState(): State = current
    }

    var state: State = State.False
    var targetState: State = State.False
    val stateTracker = StateTracker(State.False)
    var shouldNotify = false
    var onWaitListener: (() -> Unit)? = null
    var onCheckedChangeListener: ((Boolean) -> Unit)? = null

    private var isAutoChange = true
    private var isCanLoading = true

    private val trackDrawable = GradientDrawable()
    private val thumb = View(context).apply {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.WHITE)
        }
    }
    val animatorHelper: ViewPropertyAnimator by lazy { thumb.animate() }

    init {
        background = trackDrawable
        addView(thumb)
        isClickable = true
        updateTrackColor(State.False)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        trackDrawable.cornerRadius = h / 2f
        val size = h - 2 * thumbPadding()
        thumb.layoutParams = LayoutParams(size, size).apply { topMargin = thumbPadding() }
        thumb.translationX = thumbX(stateTracker.currentState())
    }

    private fun thumbPadding(): Int = (height / 10).coerceAtLeast(1)

    private fun thumbX(state: State): Float {
        val size = height - 2 * thumbPadding()
        val left = thumbPadding().toFloat()
        val right = (width - size - thumbPadding()).toFloat()
        return when (state) {
            State.False -> left
            State.True -> right
            State.Wait -> (left + right) / 2
        }
    }

    private fun updateTrackColor(state: State) {
        trackDrawable.setColor(
            when (state) {
                State.True -> COLOR_ON
                State.False -> COLOR_OFF
                State.Wait -> COLOR_WAIT
            }
        )
    }

    private fun moveTo(target: State, notify: Boolean) {
        targetState = target
        shouldNotify = notify
        updateTrackColor(target)
        animatorHelper.cancel()
        animatorHelper.setListener(SwitchAnimatorListener(null, this))
            .translationX(thumbX(target))
            .setDuration(if (isLaidOut) ANIMATION_DURATION else 0L)
            .start()
    }

    /**
     * A tap moves to the waiting state when a loading listener is set, or else flips the switch;
     * with auto change off, only the click listener runs.
     */
    override fun performClick(): Boolean {
        if (isEnabled && state != State.Wait && targetState != State.Wait) {
            if (isCanLoading && onWaitListener != null) {
                moveTo(State.Wait, true)
            } else if (isAutoChange) {
                moveTo(if (isChecked) State.False else State.True, true)
            }
        }
        return super.performClick()
    }

    val isChecked: Boolean
        get() = targetState == State.True

    fun setState(status: Boolean) {
        moveTo(if (status) State.True else State.False, true)
    }

    fun setChecked(checked: Boolean) {
        setState(checked)
    }

    fun toggleChecked(checked: Boolean) {
        setState(checked)
    }

    /**
     * [notify] says whether the change listener hears of this change.
     */
    fun setSwitchState(checked: Boolean, notify: Boolean) {
        moveTo(if (checked) State.True else State.False, notify)
    }

    fun setStateChangeListener(listener: (Boolean) -> Unit) {
        onCheckedChangeListener = listener
    }

    fun setOnLoadingListener(listener: () -> Unit) {
        onWaitListener = listener
    }

    fun setIsAutoChange(isAutoChange: Boolean) {
        this.isAutoChange = isAutoChange
    }

    fun setIsCanLoading(isCanLoading: Boolean) {
        this.isCanLoading = isCanLoading
    }

    companion object {
        private const val ANIMATION_DURATION = 200L
        private const val COLOR_ON = 0xFF00B386.toInt()
        private const val COLOR_OFF = 0xFFB0B4BA.toInt()
        private const val COLOR_WAIT = 0xFFF5A623.toInt()
    }
}
