package cn.com.torrovo.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import unnamed.DensityUtil

/**
 * A text label that can draw a dashed line under its text, the mark of a title that opens an
 * explanation when tapped.
 */
class DashTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /** Whether the dashed line is drawn under the text. */
    var isDashEnabled: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    private val dashPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = DensityUtil.dp2px(1.0f)
        pathEffect = DashPathEffect(floatArrayOf(DensityUtil.dp2px(2.0f), DensityUtil.dp2px(2.0f)), 0f)
    }

    private val dashPath = Path()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val textLayout = layout ?: return
        if (!isDashEnabled || text.isNullOrEmpty()) return
        // The line runs under the last line of text, as wide as that line.
        val line = textLayout.lineCount - 1
        val y = totalPaddingTop + textLayout.getLineBottom(line) - dashPaint.strokeWidth
        val start = totalPaddingLeft + textLayout.getLineLeft(line)
        val end = totalPaddingLeft + textLayout.getLineRight(line)
        dashPaint.color = currentTextColor
        dashPath.reset()
        dashPath.moveTo(start, y)
        dashPath.lineTo(end, y)
        canvas.drawPath(dashPath, dashPaint)
    }
}
