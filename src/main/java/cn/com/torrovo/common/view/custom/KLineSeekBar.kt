/*
 * Draws a horizontal slider with a rounded track, a filled progress segment, evenly spaced dots
 * and a ringed circular thumb, and turns touches into an integer progress between min and max.
 * onMeasure sets the track ends and trackLength from the measured width and builds the vibration
 * points. onDraw recomputes the ends, maps progress to an x position and paints the track, then
 * the dots, then the thumb. Touch events map x back to progress through progressFromX, redraw,
 * optionally vibrate at dot values and report through the two listener lambdas. In right-to-left
 * layouts the mapping is mirrored, so progress grows from trackEndX toward trackStartX.
 */
package cn.com.torrovo.common.view.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.withSave
import cn.com.torrovo.R
import unnamed.DensityUtil
import unnamed.ThemeUtils
import unnamed.VibratorUtil
import unnamed.isRtl
import kotlin.math.roundToInt

/**
 * K线滑动选择进度条。
 */
class KLineSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attrs, defStyle) {

    /**
     * Only vibrateIfNeeded reads and writes this flag, as a latch. It becomes true after a
     * vibration fires at a vibrate point and is cleared once progress leaves every point, so
     * staying on one point vibrates only once.
     */
    private var isDragging: Boolean = false
    /**
     * True from an accepted ACTION_DOWN until ACTION_UP or ACTION_CANCEL; ACTION_MOVE is ignored
     * while it is false.
     */
    private var isTouching: Boolean = false
    private var draggingTop: Float = 0f
    private var draggingBottom: Float = 0f
    /**
     * Track span in pixels, set only in onMeasure. Both the progress-to-x and x-to-progress
     * mappings scale by it.
     */
    private var trackLength: Float = 0f
    /**
     * Each track end is inset by thumbRadius plus thumbStrokeWidth from its edge, so a thumb
     * centered at either end stays inside the view. onMeasure and onDraw both recompute the ends.
     */
    private var trackStartX: Float = 0f
    private var trackEndX: Float = 0f
    private var currentThumbX: Float = 0f
    /**
     * Set only from XML in init; no other method changes it.
     */
    var max: Int = 100
        private set
    private var trackBackgroundColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_ce7e8eb_c535b6d)
    private var trackProgressColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_c15181d_cf3f3f4)
    private var trackWidth: Float = DensityUtil.dp2px(4f).toFloat()
    private var dotCount: Int = 5
    private var dotRadius: Float = DensityUtil.dp2px(3f).toFloat()
    private var dotProgressColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_c15181d_cf3f3f4)
    private var dotBackgroundColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_ce7e8eb_c535b6d)
    private var dotVisible: Boolean = true
    private var alignDotsWithThumb: Boolean = true
    private var thumbRadius: Float = DensityUtil.dp2px(8f).toFloat()
    private var thumbStrokeWidth: Float = DensityUtil.dp2px(2f).toFloat()
    private var thumbSolidColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_cf3f3f4_c272b34)
    private var thumbStrokeColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_c15181d_cf3f3f4)
    private val trackPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dotPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Progress values that trigger a vibration, one per dot, spread from min to max. The list is
     * filled in onMeasure only while needVibrate is true, so calling setNeedVibrate(true) after
     * layout takes effect at the next measure pass.
     */
    private val vibratePoints: MutableList<Int> = mutableListOf()

    var min: Int = 0
        private set
    /**
     * Lowest progress a touch may select. It is enforced only when enableMinProgressLimit is true
     * and only in onTouchEvent; setProgress does not check it.
     */
    var minAllowedProgress: Int = 0
        private set
    private var enableMinProgressLimit: Boolean = false

    /**
     * Changed only by setProgressAndNotify and onTouchEvent, and neither clamps it to min..max;
     * onDraw clamps the drawn thumb instead.
     */
    var progress: Int = 0
        private set

    private var needVibrate: Boolean = false

    /**
     * Called with the view, the progress and fromUser. It defaults to a no-op so callers need not
     * register one.
     */
    private var onSeekBarChangeListener: (KLineSeekBar, Int, Boolean) -> Unit = { _, _, _ -> }
    /**
     * Called with true when an accepted press starts and with false when it ends or is cancelled.
     */
    private var onTouchStateChangeListener: (KLineSeekBar, Boolean) -> Unit = { _, _ -> }

    /**
     * Each attribute falls back to the field's current value, so the field initializers above must
     * run first. The TypedArray is recycled once all values are read.
     */
    init {
        context.obtainStyledAttributes(attrs, R.styleable.KLineSeekBar, 0, 0).run {
            min = getInteger(R.styleable.KLineSeekBar_ksb_min, min)
            max = getInteger(R.styleable.KLineSeekBar_ksb_max, max)
            progress = getInteger(R.styleable.KLineSeekBar_ksb_progress, progress)
            minAllowedProgress =
                getInteger(R.styleable.KLineSeekBar_ksb_min_allowed_progress, minAllowedProgress)
            enableMinProgressLimit =
                getBoolean(
                    R.styleable.KLineSeekBar_ksb_enable_min_progress_limit,
                    enableMinProgressLimit,
                )
            trackBackgroundColor =
                getColor(
                    R.styleable.KLineSeekBar_ksb_track_backgroundColor,
                    trackBackgroundColor,
                )
            trackProgressColor =
                getColor(
                    R.styleable.KLineSeekBar_ksb_track_progressColor,
                    trackProgressColor,
                )
            trackWidth = getDimension(R.styleable.KLineSeekBar_ksb_track_width, trackWidth)
            dotCount = getInteger(R.styleable.KLineSeekBar_ksb_dot_count, dotCount)
            dotRadius = getDimension(R.styleable.KLineSeekBar_ksb_dot_radius, dotRadius)
            dotProgressColor =
                getColor(
                    R.styleable.KLineSeekBar_ksb_dot_progressColor,
                    dotProgressColor,
                )
            dotBackgroundColor =
                getColor(
                    R.styleable.KLineSeekBar_ksb_dot_backgroundColor,
                    dotBackgroundColor,
                )
            dotVisible = getBoolean(R.styleable.KLineSeekBar_ksb_dot_isShow, dotVisible)
            needVibrate = getBoolean(R.styleable.KLineSeekBar_ksb_isNeedVibrate, needVibrate)
            alignDotsWithThumb =
                getBoolean(
                    R.styleable.KLineSeekBar_ksb_align_dots_with_thumb,
                    alignDotsWithThumb,
                )
            thumbRadius = getDimension(R.styleable.KLineSeekBar_ksb_thumb_radius, thumbRadius)
            thumbStrokeWidth =
                getDimension(
                    R.styleable.KLineSeekBar_ksb_thumb_strokeWidth,
                    thumbStrokeWidth,
                )
            thumbSolidColor =
                getColor(
                    R.styleable.KLineSeekBar_ksb_thumb_solidColor,
                    thumbSolidColor,
                )
            thumbStrokeColor =
                getColor(
                    R.styleable.KLineSeekBar_ksb_thumb_strokeColor,
                    thumbStrokeColor,
                )
            recycle()
        }
        isLongClickable = true
    }

    /**
     * Linear map from progress to x: trackLength / (max - min) pixels per unit, measured from
     * trackStartX, or leftward from trackEndX when RTL. E.g. trackStartX 24, trackLength 300,
     * range 0..100 and progress 25 give 99 in LTR and 324 - 75 = 249 in RTL. The result is not
     * clamped here.
     */
    private fun getCurrentXFromProgress(): Float {
        return if (isRtl) {
            trackEndX - trackLength / (max - min) * (progress - min)
        } else {
            trackLength / (max - min) * (progress - min) + trackStartX
        }
    }

    /**
     * Returns one x position per dot along the track. With alignDotsWithThumb and at least two
     * dots, the first and last dots are set to trackStartX and trackEndX directly rather than
     * computed from the step, so they match the thumb's end positions. E.g. 5 dots on 24..324 give
     * 24, 99, 174, 249, 324. A dotCount of zero or less yields an empty list.
     */
    fun getDotPositions(): List<Float> {
        val positions: MutableList<Float> = mutableListOf()
        if (dotCount <= 0) {
            return positions
        }
        if (alignDotsWithThumb && dotCount >= 2) {
            positions.add(trackStartX)
            if (dotCount > 2) {
                val step: Float = (trackEndX - trackStartX) / (dotCount - 1)
                for (index in 1 until dotCount - 1) {
                    positions.add(trackStartX + index * step)
                }
            }
            positions.add(trackEndX)
            return positions
        }
        val dotSpacing: Float = (trackEndX - trackStartX) / (dotCount - 1)
        repeat(dotCount) { index: Int ->
            positions.add(trackStartX + index * dotSpacing)
        }
        return positions
    }

    private fun getDraggingRange() {
        draggingTop =
            trackStartX + paddingTop - thumbRadius - thumbStrokeWidth - DensityUtil.dp2px(4f).toFloat()
        draggingBottom =
            trackStartX + paddingTop + thumbRadius + thumbStrokeWidth + DensityUtil.dp2px(8f).toFloat()
    }

    /**
     * Forwards the current progress. fromUser is true only on the ACTION_DOWN path and false for
     * moves and programmatic changes.
     */
    fun notifyProgressChanged(fromUser: Boolean) {
        onSeekBarChangeListener.invoke(this, progress, fromUser)
    }

    /**
     * Dots that progress has passed get dotProgressColor: in LTR those strictly left of currentX,
     * in RTL those strictly right, matching the fill drawn by drawTrack. A dot exactly under the
     * thumb keeps the background color.
     */
    fun drawDots(canvas: Canvas, centerY: Float, currentX: Float) {
        dotPaint.style = Paint.Style.FILL
        getDotPositions().forEach { dotX: Float ->
            if (isRtl) {
                dotPaint.color =
                    if (dotX <= currentX) {
                        dotBackgroundColor
                    } else {
                        dotProgressColor
                    }
            } else {
                dotPaint.color =
                    if (dotX >= currentX) {
                        dotBackgroundColor
                    } else {
                        dotProgressColor
                    }
            }
            canvas.drawCircle(dotX, centerY, dotRadius, dotPaint)
        }
    }

    /**
     * Fills a disk of thumbRadius, then strokes a ring at thumbRadius minus half the stroke,
     * because a stroke is centered on its path. With radius 8 and stroke 2 the ring spans 6 to 8,
     * so its outer edge meets the disk's edge.
     */
    fun drawThumb(canvas: Canvas, centerY: Float, currentX: Float) {
        thumbPaint.style = Paint.Style.FILL
        thumbPaint.color = thumbSolidColor
        canvas.drawCircle(currentX, centerY, thumbRadius, thumbPaint)
        thumbPaint.style = Paint.Style.STROKE
        thumbPaint.strokeWidth = thumbStrokeWidth
        thumbPaint.color = thumbStrokeColor
        canvas.drawCircle(
            currentX,
            centerY,
            thumbRadius - thumbStrokeWidth / 2,
            thumbPaint,
        )
    }

    /**
     * Draws the whole track in the background color, then overlays the progress segment:
     * trackStartX..currentX in LTR, currentX..trackEndX in RTL. The corner radius equals
     * trackWidth, and the paint keeps its default fill style.
     */
    fun drawTrack(canvas: Canvas, centerY: Float, currentX: Float) {
        trackPaint.color = trackBackgroundColor
        trackPaint.strokeWidth = trackWidth
        canvas.drawRoundRect(
            trackStartX,
            centerY - trackWidth / 2,
            trackEndX,
            centerY + trackWidth / 2,
            trackWidth,
            trackWidth,
            trackPaint,
        )
        trackPaint.color = trackProgressColor
        if (isRtl) {
            canvas.drawRoundRect(
                currentX,
                centerY - trackWidth / 2,
                trackEndX,
                centerY + trackWidth / 2,
                trackWidth,
                trackWidth,
                trackPaint,
            )
        } else {
            canvas.drawRoundRect(
                trackStartX,
                centerY - trackWidth / 2,
                currentX,
                centerY + trackWidth / 2,
                trackWidth,
                trackWidth,
                trackPaint,
            )
        }
    }

    /**
     * EXACTLY specs keep their size. AT_MOST and UNSPECIFIED fall back to the larger of the thumb
     * and dot diameters plus the given padding, without reading the spec size. E.g. a thumb radius
     * of 8 and a dot radius of 3 give 16 plus padding.
     */
    fun measureSize(measureSpec: Int, padding: Int): Int {
        return if (MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY) {
            MeasureSpec.getSize(measureSpec)
        } else {
            (maxOf(thumbRadius * 2, dotRadius * 2) + padding).toInt()
        }
    }

    /**
     * Inverse of getCurrentXFromProgress. It clamps x to the track, snaps the ends to min or max,
     * and rounds values in between. With track 24..324 and range 0..100, x = 99 gives 25 in LTR
     * and (324 - 99) / 300 * 100 = 75 in RTL.
     */
    fun progressFromX(x: Float): Int {
        val safeX: Float = x.coerceAtLeast(trackStartX).coerceAtMost(trackEndX)
        return if (isRtl) {
            when {
                safeX <= trackStartX -> max
                safeX >= trackEndX -> min
                else -> min + ((trackEndX - safeX) / trackLength * (max - min)).roundToInt()
            }
        } else {
            when {
                safeX <= trackStartX -> min
                safeX >= trackEndX -> max
                else -> min + ((safeX - trackStartX) / trackLength * (max - min)).roundToInt()
            }
        }
    }

    /**
     * Returns this so calls can be chained; see vibratePoints for when enabling takes effect.
     */
    fun setNeedVibrate(needVibrate: Boolean): KLineSeekBar {
        this.needVibrate = needVibrate
        return this
    }

    /**
     * Notifies the listener with fromUser set to false.
     */
    fun setProgress(progress: Int): KLineSeekBar {
        return setProgressAndNotify(progress, true)
    }

    /**
     * Does nothing when the value is unchanged, so a repeated value causes no redraw and no
     * callback. Passing callback false updates silently. The value is not clamped to min..max or
     * minAllowedProgress.
     */
    fun setProgressAndNotify(progress: Int, callback: Boolean): KLineSeekBar {
        if (this.progress != progress) {
            this.progress = progress
            invalidate()
            if (callback) {
                notifyProgressChanged(false)
            }
        }
        return this
    }

    /**
     * Vibrates once when progress lands on a vibrate point and re-arms only after progress leaves
     * every point. Dragging onto a dot value therefore vibrates on entry, not on each move event
     * there.
     */
    fun vibrateIfNeeded() {
        if (!needVibrate) {
            return
        }
        if (vibratePoints.contains(progress)) {
            if (!isDragging) {
                isDragging = true
                VibratorUtil.vibrate(context)
            }
        } else {
            isDragging = false
        }
    }

    /**
     * The track ends are recomputed from measuredWidth here, but trackLength still comes from the
     * last onMeasure.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        trackStartX = thumbRadius + thumbStrokeWidth
        trackEndX = measuredWidth - thumbRadius - thumbStrokeWidth
        val centerY: Float = height / 2f
        // Clamped so the thumb stays on the track even when progress lies outside min..max.
        val currentX: Float =
            getCurrentXFromProgress()
                .coerceAtLeast(trackStartX)
                .coerceAtMost(trackEndX)
        // The thumb is drawn last so it covers the track and the dot beneath it.
        canvas.withSave {
            getDraggingRange()
            drawTrack(canvas, centerY, currentX)
            if (dotVisible && dotCount > 0) {
                drawDots(canvas, centerY, currentX)
            }
            drawThumb(canvas, centerY, currentX)
        }
    }

    /**
     * Width follows measureSize, while height is always the larger diameter plus vertical padding,
     * whatever heightMeasureSpec says. The track geometry must be set here because progressFromX
     * needs trackLength, which only this method sets.
     */
    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val desiredWidth: Int = measureSize(widthMeasureSpec, paddingStart + paddingEnd)
        trackStartX = thumbRadius + thumbStrokeWidth
        trackEndX = desiredWidth - (thumbRadius + thumbStrokeWidth)
        trackLength = trackEndX - trackStartX
        currentThumbX = getCurrentXFromProgress()
        val desiredHeight: Int =
            (maxOf(thumbRadius * 2, dotRadius * 2) + paddingTop + paddingBottom).toInt()
        if (needVibrate) {
            vibratePoints.clear()
            // Integer division spreads the points over min..max. E.g. 0..100 with 5 dots gives 0,
            // 25, 50, 75, 100, and 0..10 with 4 dots gives 0, 3, 6, 10. The divisor is kept at
            // least 1, so a single dot yields min.
            repeat(dotCount) { index: Int ->
                vibratePoints.add(min + (max - min) * index / (dotCount - 1).coerceAtLeast(1))
            }
        }
        setMeasuredDimension(desiredWidth, desiredHeight)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // A press that maps below minAllowedProgress is refused by returning false, so this
            // view gets no further events from that gesture. Otherwise the parent is told not to
            // intercept, so a scrolling container cannot take over the drag.
            MotionEvent.ACTION_DOWN -> {
                val nextProgress: Int = progressFromX(event.x)
                if (enableMinProgressLimit && nextProgress < minAllowedProgress) {
                    return false
                }
                isTouching = true
                parent.requestDisallowInterceptTouchEvent(true)
                progress = nextProgress
                invalidate()
                vibrateIfNeeded()
                notifyProgressChanged(true)
                onTouchStateChangeListener.invoke(this, true)
            }

            // A move below minAllowedProgress pins progress to it instead of being refused. Every
            // move redraws and notifies, even when progress is unchanged.
            MotionEvent.ACTION_MOVE -> {
                if (isTouching) {
                    val nextProgress: Int = progressFromX(event.x)
                    if (enableMinProgressLimit) {
                        if (nextProgress < minAllowedProgress) {
                            progress = minAllowedProgress
                        } else {
                            progress = nextProgress
                        }
                    } else {
                        progress = nextProgress
                    }
                    invalidate()
                    vibrateIfNeeded()
                    notifyProgressChanged(false)
                }
            }

            // Releases the parent's intercept lock and ends the touch state; progress keeps its
            // last value.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                if (isTouching) {
                    isTouching = false
                    invalidate()
                    parent.requestDisallowInterceptTouchEvent(false)
                    onTouchStateChangeListener.invoke(this, false)
                }
            }
        }
        // Every event except a refused press is consumed.
        return true
    }

    fun setOnSeekBarChangeListener(listener: (KLineSeekBar, Int, Boolean) -> Unit) {
        onSeekBarChangeListener = listener
    }

    fun setOnTouchStateChangeListener(listener: (KLineSeekBar, Boolean) -> Unit) {
        onTouchStateChangeListener = listener
    }
}
