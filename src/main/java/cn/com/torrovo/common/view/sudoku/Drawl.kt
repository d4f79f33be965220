/*
 * Draws a 3×3 dot grid and turns one touch gesture into the string of dot indices it crossed.
 * onSizeChanged places the centres and the radius. Each touch event goes through pick, which
 * appends newly hit dots to chosen. onDraw then renders the dots, the segments between them and a
 * line trailing to the finger.
 */
package cn.com.torrovo.common.view.sudoku

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import unnamed.ThemeUtils
import kotlin.math.hypot
import kotlin.math.min

/**
 * 九宫格手势的绘制层：画出 3×3 个点，手指经过的点依次连线，抬起时交出所连点的序号串（如 "0124"）
 */
@SuppressLint("ViewConstructor")
class Drawl(context: Context, private val callback: Callback) : View(context) {

    /** Told the dots joined by one gesture, as their indices 0–8 in order (row by row). */
    interface Callback {
        fun onDrawFinished(result: String?)
    }

    /**
     * Holds the centre x and y of each dot, filled by onSizeChanged.
     */
    private val centers = Array(DOTS) { FloatArray(2) }
    private val chosen = ArrayList<Int>()
    private var fingerX = 0f
    private var fingerY = 0f
    private var radius = 0f

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density * 2
        color = ThemeUtils.getAttrColor(context, R.attr.color_ca61e1e1e_c99ffffff)
    }
    private val chosenPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.ce35728)
    }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density * 3
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, R.color.ce35728)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The dots sit in a centred square on the smaller side. For example, at 900×1200 the cell
        // is 300, left is 0, top is 150 and the radius is 50, so dot 4 lands at (450, 600).
        val cell = min(w, h) / 3f
        val left = (w - cell * 3) / 2
        val top = (h - cell * 3) / 2
        radius = cell / 6
        for (i in 0 until DOTS) {
            centers[i][0] = left + cell * (i % 3) + cell / 2
            centers[i][1] = top + cell * (i / 3) + cell / 2
        }
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until DOTS) {
            val (x, y) = centers[i].let { it[0] to it[1] }
            canvas.drawCircle(x, y, radius, dotPaint)
            if (i in chosen) canvas.drawCircle(x, y, radius / 2, chosenPaint)
        }
        for (n in 1 until chosen.size) {
            val a = centers[chosen[n - 1]]
            val b = centers[chosen[n]]
            canvas.drawLine(a[0], a[1], b[0], b[1], linePaint)
        }
        // The trailing line follows the finger from the last joined dot, and it disappears once
        // chosen is cleared on up or cancel.
        chosen.lastOrNull()?.let { canvas.drawLine(centers[it][0], centers[it][1], fingerX, fingerY, linePaint) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        fingerX = event.x
        fingerY = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch starts a new pattern and drops any dots left from before.
                chosen.clear()
                pick(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> pick(event.x, event.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val result = chosen.joinToString("")
                chosen.clear()
                invalidate()
                // A cancelled gesture, or one that hit no dot, reports nothing.
                if (event.actionMasked == MotionEvent.ACTION_UP && result.isNotEmpty()) {
                    callback.onDrawFinished(result)
                }
                return true
            }
        }
        invalidate()
        return true
    }

    /** Joins the dot under the finger, once per gesture. */
    private fun pick(x: Float, y: Float) {
        for (i in 0 until DOTS) {
            // The hit area reaches 1.5 times the drawn radius. Only the current position is
            // tested, and at most one dot joins per event, so a fast move can pass over a dot
            // between two events without joining it.
            if (i !in chosen && hypot(x - centers[i][0], y - centers[i][1]) <= radius * 1.5f) {
                chosen.add(i)
                return
            }
        }
    }

    companion object {
        private const val DOTS = 9
    }
}
