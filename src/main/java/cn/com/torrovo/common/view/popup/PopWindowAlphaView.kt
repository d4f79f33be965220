/*
 * View that paints a translucent black mask over itself. The mask stops short of the bottom bar
 * height, so that strip stays uncovered.
 */
package cn.com.torrovo.common.view.popup

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import unnamed.StatusBarHelper

class PopWindowAlphaView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val maskPaint = Paint().apply {
        color = Color.BLACK
        // An alpha of 153 out of 255 gives about 60% opacity.
        alpha = 153
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // For example, a 2000 px tall view with a 120 px bottom bar is masked from 0 to 1880 px.
        canvas.drawRect(
            0f,
            0f,
            width.toFloat(),
            height.toFloat() - StatusBarHelper.getBottomBarHeight(),
            maskPaint
        )
    }
}
