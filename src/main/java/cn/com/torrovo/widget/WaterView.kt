/*
 * Draws a repeated watermark text over its whole area, tilted 20 degrees counterclockwise about
 * the center. The paint is created lazily on first draw, and setWaterName only swaps the stored
 * text.
 */
package cn.com.torrovo.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import unnamed.DensityUtil
import unnamed.ifNull

/**
 * 水印
 */
class WaterView : View {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var waterText = "aaaaaa"
    /**
     * Built on first access, so the context and resources are read after construction.
     */
    private val paintLazy: Lazy<Paint> = lazy(::createPaint)

    private val paint: Paint
        get() = paintLazy.value

    private fun createPaint(): Paint {
        val paint = Paint()
        paint.textSize = DensityUtil.dp2px(12f).toFloat()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.color = ContextCompat.getColor(context,R.color.c1fffffff)
        return paint
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.rotate(-20f, width / 2f, height / 2f)
        //第一列
        for (i in 0..4) {
            // Each step down a column moves the text left by width / 12 and down by height / 5. On
            // a 1200 by 1000 view the first column starts at about (267, 125), and its next row is
            // at (167, 325).
            canvas.drawText(
                "" + this.waterText,
                width / 4.5f - width / 12f * i,
                height / 4f / 2 + height / 5f * i,
                paint
            )
        }
        //第二列
        for (i in 0..5) {
            // This column starts at x = width / 2 and y = height / 4, and runs six rows instead of
            // five.
            canvas.drawText(
                "" + this.waterText,
                width / 2f - width / 12f * i,
                height / 4f / 2 * 2 + height / 5f * i,
                paint
            )
        }
        //第三列
        for (i in 0..4) {
            canvas.drawText(
                "" + this.waterText,
                width / 1.25f - width / 12f * i,
                height / 4f / 2 * 3 + height / 5f * i,
                paint
            )
        }
        //第四列
        for (i in 0..5) {
            canvas.drawText(
                "" + this.waterText,
                width * 1f - width / 12f * i,
                height / 4f / 2 * 4 + height / 5f * i,
                paint
            )
        }
        //第五列
        for (i in 0..5) {
            // Starting x is 1.5 times the width and y uses the factor 6, giving 750 on a
            // 1000px-tall view, against 125, 250, 375 and 500 for the earlier columns.
            canvas.drawText(
                "" + this.waterText,
                width * 1.5f - width / 12f * i,
                height / 4f / 2 * 6 + height / 5f * i,
                paint
            )
        }
        super.onDraw(canvas)
    }

    /**
     * Stores the text without calling invalidate, so the new text appears on the next redraw.
     */
    fun setWaterName(waterName: String?) {
        this.waterText = waterName.ifNull()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
