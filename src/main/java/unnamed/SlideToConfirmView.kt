/*
 * Draws a rounded track, a filled part that grows with the thumb, a centred arrow label and a
 * round thumb as tall as the view, all from the shared thumbX. Touch events move thumbX between 0
 * and maxThumbX and redraw. On release, a thumb at the end sets completed and calls the listener;
 * anywhere else it snaps back to 0. While completed, every touch is refused, until the view is
 * shown again and onVisibilityChanged resets both fields.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A track with a thumb that the user drags from the start to the end to confirm (the card
 * payment sheet). Reaching the end calls the listener of [setOnSlideCompleteListener]; letting go
 * before the end sends the thumb back.
 */
class SlideToConfirmView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#DDDDDD") }
    private val donePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#8BC34A") }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#1E1E1E") }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#1E1E1E")
        textAlign = Paint.Align.CENTER
        textSize = 14f * resources.displayMetrics.scaledDensity
    }
    private val rect = RectF()

    private var onSlideComplete: (() -> Unit)? = null
    private var thumbX = 0f
    private var dragging = false
    private var downOffset = 0f
    private var completed = false

    /**
     * The thumb is a circle whose diameter is the view's height.
     */
    private val thumbSize: Float get() = height.toFloat()
    /**
     * Furthest left edge of the thumb. For example, width 300 and height 60 give 240; a view
     * narrower than it is tall gives 0.
     */
    private val maxThumbX: Float get() = (width - thumbSize).coerceAtLeast(0f)

    fun setOnSlideCompleteListener(listener: () -> Unit) {
        onSlideComplete = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        // The filled part ends at the thumb's right edge, so it always covers the thumb itself.
        rect.set(0f, 0f, thumbX + thumbSize, height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, donePaint)
        // Baseline that centres the text vertically. Ascent is negative, so subtracting half of
        // descent plus ascent moves the baseline below the centre line.
        val textY = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f
        canvas.drawText(">>>", width / 2f, textY, textPaint)
        canvas.drawCircle(thumbX + radius, radius, radius, thumbPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || completed) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A press outside the thumb is not taken, so taps on the bare track do nothing and
                // the rest of that gesture is not delivered here.
                if (event.x < thumbX || event.x > thumbX + thumbSize) return false
                dragging = true
                // The finger's offset within the thumb keeps the thumb from jumping. For example,
                // a press at x 30 with the thumb at 0 gives 30; the finger at 130 then puts thumbX
                // at 100.
                downOffset = event.x - thumbX
                // Keeps a scrolling parent from taking over the sideways drag.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> if (dragging) {
                thumbX = (event.x - downOffset).coerceIn(0f, maxThumbX)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                // Only a real lift at the end completes; a cancel sends the thumb back even at the
                // end.
                if (event.actionMasked == MotionEvent.ACTION_UP && thumbX >= maxThumbX) {
                    completed = true
                    onSlideComplete?.invoke()
                } else {
                    thumbX = 0f
                }
                invalidate()
            }
        }
        return true
    }

    /** A view shown again starts with the thumb at the start. */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) {
            completed = false
            thumbX = 0f
            invalidate()
        }
    }
}
