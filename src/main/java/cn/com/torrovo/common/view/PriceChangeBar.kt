/*
 * A horizontal range bar with min and max labels, a unit label and an indicator that slides to
 * show where a current value falls between min and max. setCurrent turns the value into a 0-to-1
 * fraction. applyPercent maps that fraction onto the width left beside the indicator and applies
 * it as translationX, animated by default through a single reused ObjectAnimator. Set min and max
 * first, since setCurrent ignores values while min is not below max.
 */
package cn.com.torrovo.common.view

import android.animation.ObjectAnimator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import unnamed.NumberFormatUtils
import unnamed.ViewClickUtils

open class PriceChangeBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Set this before min and max so the labels use the new precision; labels already shown are
     * not reformatted.
     */
    private var digit = 3

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_price_change_view, this, true)
    }

    private val minText: TextView = findViewById(R.id.mTvMin)
    private val maxText: TextView = findViewById(R.id.mTvMax)
    private val unitText: TextView = findViewById(R.id.mTvUnit)
    private val indicator: ImageView = findViewById(R.id.mIvCurrent)
    private var animator: ObjectAnimator? = null

    /** Config */
    var min: Float = 0f
        set(v) {
            field = v; ViewClickUtils.updateText(minText, NumberFormatUtils.format(v, digit, false))
        }
    var max: Float = 0f
        set(v) {
            field = v; ViewClickUtils.updateText(maxText, NumberFormatUtils.format(v, digit, false))
        }
    private var unit: String? = ""
    private var animDuration = 150L
    private var animate: Boolean = true

    /** Runtime */
    private var lastTranslation = 0f
    private var travelWidth = 0

    open fun setCurrent(cur: Float) {
        if (min >= max) return
        val p = computePercent(min, max, cur)
        // Before the first size change the travel width is 0, so the move is posted to run later.
        if (travelWidth == 0) post { applyPercent(p) }
        else applyPercent(p)
    }

    fun setUnit(unit: String?) {
        ViewClickUtils.updateText(unitText, if (TextUtils.isEmpty(unit)) "--" else unit!!); this.unit = unit
    }

    fun setAnimDuration(ms: Long) {
        animDuration = ms
    }

    fun setDigit(digit: Int) {
        this.digit = digit
    }

    fun computePercent(min: Float, max: Float, cur: Float): Float {
        if (max <= min) return 0f
        if (cur <= min) return 0f
        // Example: min 10, max 20 and cur 15 give 0.5, while cur 25 is clamped to 1.
        if (cur >= max) return 1f
        return (cur - min) / (max - min)
    }

    fun applyPercent(p: Float) {
        // With travelWidth 200 and p 0.5 this is 100, or -100 in right-to-left layouts.
        val targetX = if (isRtl()) -(travelWidth * p) else travelWidth * p
        if (animate) animateTo(lastTranslation, targetX)
        else indicator.translationX = targetX
        lastTranslation = targetX
    }

    fun animateTo(startX: Float, endX: Float) {
        val current = animator
        if (current == null) {
            animator = ObjectAnimator.ofFloat(indicator, "translationX", startX, endX).apply {
                duration = animDuration; start()
            }
        } else {
            if (current.isRunning) current.cancel()
            // When an earlier animation is cut short, the new one starts from the last target, not
            // from the indicator's current position.
            current.setFloatValues(startX, endX); current.duration = animDuration; current.start()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Subtracting the indicator width keeps the indicator inside the bar at p = 1.
        travelWidth = w - indicator.measuredWidth
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.let { if (it.isRunning) it.cancel() }
    }
}
