/*
 * TextView that remembers its starting text color and tracks two flash-animation slots. Stopping
 * either slot cancels its animator, clears its flag and puts the remembered color back. Detaching
 * from the window stops both slots.
 */
package cn.com.torrovo.trade.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.example.myapplication.R
import unnamed.applyTextColor

class MarketTrendTextView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attributeSet, defStyleAttr) {
    /**
     * Read during construction, after the superclass has applied its attributes, so this holds the
     * color set in the layout; later color changes are not what the stop methods restore.
     */
    private val originalColor = currentTextColor
    private var firstAnimator: ValueAnimator? = null
    private var secondAnimator: ValueAnimator? = null
    /**
     * Red and green are resolved once per view from resources, not on every flash.
     */
    private val redColor = ContextCompat.getColor(context, R.color.chart_red)
    private val greenColor = ContextCompat.getColor(context, R.color.chart_green)
    private var firstFlashing = false
    private var secondFlashing = false
    /**
     * 停止所有动画
     */
    fun stopAnimations() {
        stopSecondAnimation()
        stopFirstAnimation()
    }

    fun stopFirstAnimation() {
        firstAnimator?.cancel()
        firstAnimator = null
        firstFlashing = false
        // Every stop restores the original color, so stopping one slot also replaces any color the
        // other slot had applied.
        this.applyTextColor(originalColor)
    }

    fun stopSecondAnimation() {
        secondAnimator?.cancel()
        secondAnimator = null
        secondFlashing = false
        this.applyTextColor(originalColor)
    }

    companion object {
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimations()
    }
}
