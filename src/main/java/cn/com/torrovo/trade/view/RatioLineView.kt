/*
 * Draws a horizontal bar split into a green left part and a red right part, whose widths follow a
 * ratio between the two. The pixel split point is kept in ratioWidth. It is recomputed on each
 * size change and on each animation frame, and onDraw paints from it.
 */
package cn.com.torrovo.trade.view

import android.animation.ValueAnimator
import unnamed.DensityUtil.dp
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import unnamed.dp2px

class RatioLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val redPaint = Paint()

    private val greenPaint = Paint()

    /**
     * ratioWidth is recomputed from the current ratio whenever the view size changes.
     */
    private var ratio : Float = 0.5f

    private var ratioWidth : Float = 0f

    private val gapPx = 2.dp

    init {
        redPaint.color = ContextCompat.getColor(context, R.color.cf44040)
        greenPaint.color = ContextCompat.getColor(context, R.color.c00c79c)
    }

    private fun setRatio(r : Float){
        ratio = r
        ratioWidth = width * ratio
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        ratioWidth = w * ratio
    }

    // 动画修改属性
    fun animateRatio(left: Float, duration: Long = 400L) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration
            addUpdateListener { animator ->
                val fraction = animator.animatedValue as Float
                // Each frame blends from the ratio already set on the previous frame, not from the
                // starting one, so progress runs ahead of linear. From 0.5 toward 1.0, a first
                // frame at fraction 0.5 gives 0.75, and the final frame at fraction 1 lands
                // exactly on left.
                val newRatio = ratio * (1 - fraction) + left * fraction
                this@RatioLineView.setRatio(newRatio)
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // For a width of 200 and a ratio of 0.5, the green part spans 0 to 100 and the red part
        // starts 2dp further on; at a ratio of 0, the red part starts at 0 and fills the whole
        // bar.
        super.onDraw(canvas)
        // 绘制左侧矩形（绿色）
        canvas.drawRoundRect(0f, 0f, ratioWidth, height.toFloat(), 3f, 3f, greenPaint)
        // 绘制右侧矩形（红色）
        canvas.drawRoundRect(if (ratioWidth != 0f) ratioWidth + gapPx else 0f, 0f, width.toFloat(), height.toFloat(), 3f, 3f, redPaint)
    }
}
