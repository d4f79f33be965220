/*
 * Plots one line series with a dashed six-line grid, value labels on the right, start and end date
 * labels at the bottom, and a touch marker showing the value and date of the nearest point.
 * setData stores the dates, the values and six evenly spaced value labels. onDraw then runs four
 * passes in a fixed order, because each pass leaves geometry for the next: the bottom labels set
 * bottomPadding, the grid derives axisHeight from it, and the line pass derives chartWidth and
 * plotHeight, which the marker reuses. Touches pick selectedIndex and redraw, and lifting the
 * finger starts a 4-second timer that clears the selection.
 */
package cn.com.torrovo.common.view.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import cn.com.torrovo.R
import unnamed.NumberFormatUtils
import unnamed.ThemeUtils
import unnamed.dp2px
import unnamed.ifNull
import java.util.Collections
import kotlin.math.abs

class CalendarLineChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Shared paint for the bottom labels, the value labels and the line. Each pass changes its
     * color, size and style in turn, so each pass sets what it needs before drawing.
     */
    private var paint: Paint? = null
    private var straightLineColor = 0 // 线颜色
    /*私有属性*/
    private var dataTextColor = 0 // 数据文本颜色
    private var dateTextColor = 0 // 日期文本颜色

    // 添加其他折线图相关属性
    private var brokenLineColor = 0 // 折线颜色
    private var dataTextSize = 0f // 数据文本大小
    private var dateTextSize = 0f // 日期文本大小
    private var brokenLineWidth = 0f // 折线宽度
    /**
     * Top and bottom of the plotted range, set by setData. setData makes the range non-zero, so
     * the y formula never divides by maxValue - minValue = 0 once data is set.
     */
    private var maxValue = 0f
    private var minValue = 0f
    /**
     * Bounds of the end date as measured during the latest draw of the bottom labels.
     */
    private var bottomTextBounds: Rect? = null // 底部文字长度

    /**
     * Distance from the top of the view to the lowest grid line, height - bottomPadding. The grid
     * lines sit at axisHeight/6 × 1..6.
     */
    private var axisHeight = 0f
    /**
     * Horizontal span from the first point to the last, so the last point lands at width -
     * rightWidth.
     */
    private var chartWidth = 0f
    /**
     * Vertical span from the top grid line to the bottom one, which works out to 5/6 of
     * axisHeight.
     */
    private var plotHeight = 0f
    /**
     * Strip on the right that holds no points; the value labels are right-aligned inside it.
     * initAttributes replaces the initializer with 86dp.
     */
    private var rightWidth = 160f // 右边完整宽度
    /**
     * drawAxisLabels replaces this on every draw with the end-date text height plus 62.
     */
    private var bottomPadding = 45f  //下方距离
    private var leftPadding = 20f //左侧距离

    private var rightPadding = 20f //右侧距离

    /**
     * Index of the marked point, or -1 for none. At -1, drawSelectedMarker draws nothing.
     */
    private var selectedIndex = -1 // 可能是用于记录选中的某个数据点的索引
    /**
     * Pixel distance between neighbouring points, truncated to Int and used for hit-testing
     * touches.
     */
    private var stepX = 0 // 可能是表示折线图上两个数据点之间的水平步幅
    private var countDownTimer: CountDownTimer? = null

    private var startTime: String = ""
    private var endTime: String = ""
    /**
     * Holds six entries after setData, top to bottom, one per grid line.
     */
    private val yLabels: MutableList<String> = ArrayList()
    private val values: MutableList<Number> = ArrayList()
    private val xLabels: MutableList<String> = ArrayList()
    private var valueSuffix = ""

    init {
        initAttributes(context, attrs)
        initPaint()
    }

    private fun drawChartLine(canvas: Canvas) {
        // The corner effect rounds the path's joints with a 10px radius. It stays set on the
        // shared paint after this pass.
        paint?.pathEffect = CornerPathEffect(10f)

        // 计算图形绘制区域的宽度和高度
        chartWidth = width - leftPadding - rightWidth
        // Each value maps to y = axisHeight/6 + plotHeight × (maxValue - value)/(maxValue -
        // minValue), so maxValue falls on the top grid line and minValue on the bottom one.
        // Example: height 690 and bottomPadding 90 give axisHeight 600 and plotHeight 500. With
        // the range 0..10, a value of 4 lands at 100 + 50 × 6 = 400, the fourth grid line.
        plotHeight = (height - axisHeight / 6.0f - bottomPadding)

        // 设置画笔属性
        paint?.style = Paint.Style.STROKE
        paint?.color = brokenLineColor
        paint?.strokeWidth = brokenLineWidth

        // 移动到第一个数据点的位置
        val path = Path()
        // With no data nothing is drawn. With one value the path holds only its start point and
        // the loop below does not run, so no division by values.size - 1 = 0 happens.
        if (values.size > 0) {
            path.moveTo(
                leftPadding, axisHeight / 6.0f + plotHeight / (maxValue - minValue) * (maxValue - values.get(
                    0
                ).toFloat())
            )
        }

        // 循环绘制剩余数据点的折线
        for (i in 1 until values.size) {
            // Points are spread evenly by index, not by date.
            val pointX = leftPadding + chartWidth / (values.size - 1) * i // 根据数据点数量和索引计算水平坐标
            val pointY = axisHeight / 6.0f + plotHeight / (maxValue - minValue) * (maxValue - values.get(
                i
            ).toFloat()) // 根据数据点的值和最高值、最低值计算垂直坐标
            path.lineTo(pointX, pointY)
        }

        // 绘制折线
        paint?.let { canvas.drawPath(path, it) }

        // 恢复画笔颜色
        paint?.color = Color.RED
    }

    /**
     * Draws the tooltip box and a ring on the selected point. It needs chartWidth and plotHeight
     * from drawChartLine in the same frame, and it reads values and xLabels at the same index.
     * setData resets selectedIndex only when it falls outside the new values.
     */
    private fun drawSelectedMarker(canvas: Canvas) {
        if (selectedIndex == -1) return
        // 绘制选中圆圈和数值
        val paint = Paint()
        paint.isAntiAlias = true

        // 绘制数值
        paint.strokeWidth = 3f
        paint.textSize = 30f

        paint.color = resources.getColor(R.color.cffffff)
        val value: Any = values.get(selectedIndex)
        val valueText = value.toString() + valueSuffix
        val selectDate = xLabels.get(selectedIndex)

        val textBounds = Rect()
        paint.getTextBounds(valueText, 0, valueText.length, textBounds)

        val textBounds2 = Rect()
        paint.getTextBounds(selectDate, 0, selectDate.length, textBounds2)

        //绘制文字边框
        paint.color = Color.parseColor("#d72d2b")
        val height = height - (bottomTextBounds?.height() ?: 0)
        val width =
            if (textBounds.width() > textBounds2.width()) textBounds.width() else textBounds2.width()
        val valueTextY = height - leftPadding - values.get(selectedIndex).toFloat()


        // The box is pinned to the top-left and sized from the wider of the value and date texts.
        // Its height is three 5dp gaps plus two text heights.
        val rect = RectF(
            leftPadding,
            leftPadding,
            leftPadding + leftPadding + width + rightPadding,
            leftPadding + 5.dp2px()
                .toFloat() + textBounds2.height() + 5.dp2px()
                .toFloat() + textBounds2.height() + 5.dp2px()
                .toFloat()
        )
        // The stroke pass draws the border at full opacity. The same rect is then filled at alpha
        // 100 of 255 for a translucent background.
        paint.style = Paint.Style.STROKE
        canvas.drawRoundRect(rect, 12f, 12f, paint)

        paint.strokeWidth = 1f
        paint.style = Paint.Style.FILL
        paint.alpha = 100
        canvas.drawRoundRect(rect, 12f, 12f, paint)

        //内容背景
        paint.alpha = 0
        // Setting the color also resets alpha to opaque, so the alpha of 0 set just above does not
        // hide the text.
        paint.color = Color.WHITE
        val fontMetricsInt = paint.fontMetricsInt
        val baseline = fontMetricsInt.bottom
        paint.textAlign =
            Paint.Align.RIGHT
        canvas.drawText(
            valueText,
            rect.right - rightPadding,
            rect.top + 5.dp2px().toFloat() + textBounds2.height(),
            paint
        ) //top +5dp+当前文字高度
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(
            selectDate,
            rect.centerX(),
            rect.bottom - 5.dp2px()
                .toFloat() - (textBounds2.height() / 4),
            paint
        )

        paint.color = brokenLineColor
        paint.style = Paint.Style.FILL

        // An 8px circle in the line color under a 4px black circle forms a ring. Both use the line
        // pass's x and y formulas so the ring sits on the line, and with a single value x is
        // pinned to leftPadding.
        canvas.drawCircle(
            if (values.size > 1) leftPadding + chartWidth / (values.size - 1) * selectedIndex else leftPadding,
            axisHeight / 6.0f + plotHeight / (maxValue - minValue) * (maxValue - values.get(
                selectedIndex
            ).toFloat()), 8f, paint
        )


        paint.color = Color.BLACK // mark黑色的圈圈
        paint.style = Paint.Style.FILL
        canvas.drawCircle(
            if (values.size > 1) leftPadding + chartWidth / (values.size - 1) * selectedIndex else leftPadding,
            axisHeight / 6.0f + plotHeight / (maxValue - minValue) * (maxValue - values.get(
                selectedIndex
            ).toFloat()), 4f, paint
        )

        this.paint?.color = Color.BLACK
    }

    private fun drawGrid(canvas: Canvas) {
        paint?.color = straightLineColor //画笔颜色
        paint?.strokeWidth = 0.5f  // 画笔宽度为0.5px 画网格

        // 创建新的画笔，并设置相同的颜色和宽度，网格画笔和图表画笔独立声明避免影响
        val gridPaint = Paint()
        gridPaint.style = Paint.Style.FILL
        gridPaint.color = straightLineColor
        gridPaint.strokeWidth = 0.5f  // 画笔宽度为0.5px


        // 设置虚线效果
        val dashedPathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
        gridPaint.pathEffect = dashedPathEffect
        gridPaint.isAntiAlias = true  // 启用抗锯齿，使线条更平滑

        // axisHeight is set here and read by drawChartLine and drawSelectedMarker, so this pass
        // must run before them.
        axisHeight = height - bottomPadding // 根据底部文字调整画布底部
        // Six dashed lines at axisHeight/6 × 1..6. The first matches maxValue and the last matches
        // minValue in the line pass.
        for (i in 0..5) {
            canvas.drawLine(
                leftPadding + 0f,
                axisHeight / 6.0f * (i + 1),
                width - rightPadding,
                axisHeight / 6.0f * (i + 1),
                gridPaint
            )  // 横的线
        }


        //Y轴
        paint?.textSize = dataTextSize //绘制文本的大小
        paint?.color = dataTextColor

        paint?.textAlign = Paint.Align.LEFT //测量绘制文本宽度
        for (i in yLabels.indices) {
            val bounds = Rect()
            val label = yLabels[i].toString()
            paint?.getTextBounds(label, 0, label.length, bounds)
            paint?.textAlign = Paint.Align.RIGHT // 右对齐，表示文本的结束位置
            paint?.let {
                // Label i is drawn 5px above grid line i+1, matching the top-to-bottom order in
                // which setData fills yLabels.
                canvas.drawText(
                    label,
                    width - rightPadding,
                    ((axisHeight / 6) * (i + 1) - 5).toFloat(),
                    it
                )
            }
        }

    }


    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        return super.dispatchTouchEvent(event)
    }

    private fun drawAxisLabels(canvas: Canvas) {
        paint?.strokeWidth = 1f    //画笔宽度为1px
        paint?.textSize = dateTextSize //绘制文本的大小
        paint?.color = dateTextColor
        paint?.style = Paint.Style.FILL

        //绘制X轴
        val bounds = Rect()
        paint?.textAlign = Paint.Align.LEFT // 测量绘制文本宽度
        paint?.getTextBounds(startTime, 0, startTime.length, bounds)
        // drawGrid uses this new bottomPadding in the same frame, so even the first frame never
        // uses the 45f initializer for grid math.
        bottomPadding = (bounds.height() + 62).toFloat() // 根据底部文字调整画布底部
        paint?.let {
            canvas.drawText(
                if (this.layoutDirection == LAYOUT_DIRECTION_LTR) // 左到右
                    startTime // 通知时间
                else
                    reverseWords(startTime),// 右到左
                leftPadding + 0, (height - 26).toFloat(),
                it
            )
        }

        bottomTextBounds = Rect()
        paint?.textAlign = Paint.Align.RIGHT // 右对齐，表示文本的结束位置
        paint?.getTextBounds(endTime, 0, endTime.length, bottomTextBounds)
        paint?.let {
            canvas.drawText(
                if (this.layoutDirection == LAYOUT_DIRECTION_LTR) // 左到右
                    endTime // 通知时间
                else
                    reverseWords(endTime),// 右到左
                width - rightPadding, (height - 26).toFloat(),
                it
            )
        }
    }

    private fun initPaint() {
        paint = Paint().apply {
            isAntiAlias = true
        }
        paint?.style = Paint.Style.STROKE
        paint?.strokeWidth = 2f
    }

    /**
     * 初始化了一些参数属性
     * @param context Context
     * @param attrs AttributeSet?
     */
    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CalendarLineChart)


        // Paddings are fixed dp sizes, not attributes, and they replace the field initializers.
        leftPadding = 10f.dp2px().toFloat()  // 左边正常值
        rightPadding = 10f.dp2px().toFloat()  // 右边正常值
        rightWidth = 86f.dp2px().toFloat() // 剩余宽度


        straightLineColor = typedArray.getColor(
            R.styleable.CalendarLineChart_line_straight_color,
            ThemeUtils.getAttrColor(context, R.attr.color_c1f1e1e1e_c1fffffff)
        )
        dataTextColor = typedArray.getColor(
            R.styleable.CalendarLineChart_text_data_color,
            ThemeUtils.getAttrColor(context, R.attr.color_ca61e1e1e_c99ffffff)
        )
        // The fallback text sizes are raw pixels, not dp.
        dataTextSize = typedArray.getDimension(R.styleable.CalendarLineChart_text_data_size, 32f)
        dateTextColor = typedArray.getColor(
            R.styleable.CalendarLineChart_text_date_color,
            ThemeUtils.getAttrColor(context, R.attr.color_ca61e1e1e_c99ffffff)
        )
        dateTextSize = typedArray.getDimension(R.styleable.CalendarLineChart_text_date_size, 30f)
        brokenLineColor = typedArray.getColor(
            R.styleable.CalendarLineChart_line_broken_color,
            resources.getColor(R.color.ce35728)
        )
        brokenLineWidth = typedArray.getDimension(R.styleable.CalendarLineChart_line_broken_width, 4f)
        typedArray.recycle()
    }

    private fun reverseWords(str: String): String {  // 反转星期相关
        // Splits on single spaces, so a run of spaces yields empty words that keep their places
        // when the order is reversed.
        val arr: List<String> = str.split(" ")
        return arr.reversed().joinToString(" ") // 反转排序
    }


    private fun updateSelectionByTouch(event: MotionEvent) {
        if ( values.isEmpty())  return
        // 更新 selectIndex 逻辑
        val touchX = event.x
        // Starts at the last point when the touch is inside the right strip, and at the first
        // point otherwise. It then takes the first point within half a step of the touch x.
        // Example: width 1000, leftPadding 30 and rightWidth 258 with five values give stepX 178
        // and points at 30, 208, 386, 564 and 742. A touch at 300 is 92 from 208 and 86 from 386,
        // and only 86 is under 89, so index 2 is chosen.
        var newIndex: Int =
            if (touchX > width - rightWidth) values.size - 1 else 0
        stepX = ((width - leftPadding - rightWidth) / (values.size - 1)).toInt()
        for (i in values.indices) {
            val x = leftPadding + stepX * i
            if (abs(event.x - x) < stepX / 2) {
                newIndex = i
                break
            }
        }

        // 如果新位置和当前位置相同，不更新
        if (selectedIndex == newIndex) {
            return
        }

        selectedIndex = newIndex
        invalidate()
    }

    fun setData(timeList: List<String>, actuaList: List<Float>) {
        // timeList and actuaList must both be non-empty, because first() and Collections.max/min
        // throw on empty lists. Their sizes are not checked against each other, but the marker
        // reads both at the same index.
        startTime = timeList.first()
        endTime = timeList.lastOrNull() ?: ""
        xLabels.clear()
        xLabels.addAll(timeList)

        valueSuffix = valueSuffix
        maxValue = Collections.max(actuaList).toFloat()
        minValue = Collections.min(actuaList).toFloat()
        // A flat series gets a range of value..2×value, or 0..1 when all values are zero. For
        // example, all 5s give 5..10, so the line sits on the bottom grid line.
        if (maxValue == minValue) {
            maxValue += if (maxValue == 0f) 1f else maxValue // 当最大值最小值相同时，默认X2
        }
        yLabels.clear()
        yLabels.add(maxValue.toString())
        // Precision is the largest number of digits after the point in each value's Float text.
        // For example, 1.5 and 2.25 give 2, and a whole 3 gives 1 because it prints as 3.0.
        var maxDecimalLength: Int? = null
        val i: Iterator<Number> = actuaList.iterator()
        if (i.hasNext()) {
            maxDecimalLength = i.next().toFloat().toString().split(".").getOrNull(1)?.length.ifNull()

            while (i.hasNext()) {
                var next: Int? = i.next().toFloat().toString().split(".").getOrNull(1)?.length.ifNull()
                if (maxDecimalLength!! < next!!) {
                    maxDecimalLength = next
                }
            }
        }
        var precision = maxDecimalLength.ifNull()  // 本组折线图最大精度

        // The five lower labels step down by a fifth of the range, so 0..10 passes 8, 6, 4, 2 and
        // 0 to NumberFormatUtils with that precision. The top label uses plain toString instead.
        for (i in 1..5) {
            yLabels.add(
                NumberFormatUtils.format(
                    maxValue - (maxValue - minValue) / 5 * i,
                    precision,
                    false
                )
            )
        }

        values.clear()
        for (v in actuaList) {
            values.add(v.toFloat())
        }
        // An existing selection is kept when its index still exists in the new data.
        if (selectedIndex >= values.size) selectedIndex = -1
        // Truncated to Int and computed from the width at call time. updateSelectionByTouch
        // computes it again from the current width.
        stepX = ((width - leftPadding - rightWidth) / (values.size - 1)).toInt()
        invalidate()
    }

    /**
     * time is in seconds, onTick does nothing, and only onFinish acts. Each call creates a new
     * timer and replaces the reference, so an earlier timer must be cancelled first, as
     * onTouchEvent does.
     */
    fun startCountDown(time: Long) {
        // 初始化 CountDownTimer 对象
        countDownTimer = object : CountDownTimer(time * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // 可以更新 UI，比如刷新折线图
                // 这个方法会每隔 1000 毫秒（1 秒）被调用一次
            }

            override fun onFinish() {
                // 当计时器结束时，取消选择并刷新视图
                selectedIndex = -1
                invalidate()
            }
        }
        countDownTimer?.start() // 启动计时器

    }



    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawAxisLabels(canvas) // 绘制底部标识文字
        drawGrid(canvas) // 绘制网格
        drawChartLine(canvas) // 绘制曲线
        drawSelectedMarker(canvas) // 绘制标记
    }

    /**
     * Always returns true, so this view receives the whole gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        try {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Cancelling on down stops an earlier 4-second timer from clearing the new
                    // selection.
                    countDownTimer?.cancel()
                    updateSelectionByTouch(event)
                }

                MotionEvent.ACTION_MOVE -> {
                    updateSelectionByTouch(event)
                    if (event.y < 0 || event.y > height) {
                        // 手指滑出视图边界，允许父视图拦截事件
                        parent.requestDisallowInterceptTouchEvent(false)
                        return true
                    }
                    // While the finger stays within the view's height, the parent is asked not to
                    // intercept, so a scrolling container does not take over the drag.
                    parent.requestDisallowInterceptTouchEvent(true)
                }

                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    countDownTimer?.cancel()
                    // The selection stays visible for 4 seconds after the finger lifts or the
                    // gesture is cancelled.
                    startCountDown(4)
                }
            }

        } catch (e: Exception) {
            // Any exception during handling is printed, and the event still counts as consumed.
            e.printStackTrace()
        }
        return true
    }


}
