/*
 * Draws a row of image-view indicators for a paged banner, one child per page. The selected child
 * gets its own size and background drawable, and the rest share the normal size and drawable.
 * Sizes, spacing and drawables are read once from XML attributes during construction. setCount
 * then rebuilds the children with the first one selected, and updateSelected restyles the existing
 * children in place, so updateSelected has nothing to change until setCount has run.
 */
package cn.com.torrovo.common.view.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import cn.com.torrovo.R
import unnamed.dp2px
import androidx.core.content.ContextCompat

class BannerIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    // 共用属性
    private var selectColorRes = 0
    /**
     * Drawable resource ids read from the two color attributes. The attributes are resolved as
     * resource ids, not color ints, and only serve to load the two drawables below.
     */
    private var normalColorRes = 0

    private var count = 0 // 总数量

    private var selectWidth = 0f // 指示器选中宽度
    private var selectHeight = 0f // 指示器选中高度

    private var normalWidth = 0f // 指示器未选中宽度尺寸
    private var normalHeight = 0f // 指示器未选中高度尺寸

    private var selectDrawable: Drawable? = null
    private var normalDrawable: Drawable? = null
    /**
     * Space in pixels placed before every indicator except the first. With the defaults of 10dp
     * selected, 3dp normal and 2dp spacing, four indicators span 10 + 3×3 + 2×3 = 25dp.
     */
    private var indicatorMargins = 10f

    init {
        initAttributes(context, attrs)
    }

    /**
     * 更新选中指示器位置
     * @param index Int
     */
    fun updateSelected(index: Int) {
        // Rebuilds layout params for every child, not just the old and new selection, so the
        // previous index never has to be tracked. An index outside 0 until childCount leaves all
        // children in the normal style.
        for (i in 0 until childCount) {
            // The cast holds because createIndicators is the only code here that adds children.
            val imageView = getChildAt(i) as AppCompatImageView
            // 设置宽高
            val layoutParams: MarginLayoutParams = LayoutParams(
                (if (i == index) selectWidth else normalWidth).toInt(),
                (if (i == index) selectHeight else normalHeight).toInt()
            )
            layoutParams.marginStart = if (i == 0) 0 else indicatorMargins.toInt() // 间隔
            imageView.layoutParams = layoutParams
            // 设置背景
            if (i == index) {
                imageView.setBackgroundDrawable(selectDrawable)
            } else {
                imageView.setBackgroundDrawable(normalDrawable)
            }
        }
    }

    /**
     * 初始化数量并调用到创建指示器的方法
     * @param count Int
     */
    fun setCount(count: Int) {
        this.count = count

        createIndicators(context)
    }

    /**
     * 创建指示器
     */
    private fun createIndicators(context: Context) {

        // Clearing first makes a repeated setCount replace the row instead of appending to it. A
        // count of zero or less leaves the row empty.
        removeAllViews()

        // Every new row starts with index 0 selected, which matches what updateSelected(0) would
        // produce.
        for (i in 0 until count) {
            val imageView = AppCompatImageView(context)

            // 设置宽高
            val layoutParams: MarginLayoutParams =
                LayoutParams(
                    (if (i == 0) selectWidth else normalWidth).toInt(),
                    (if (i == 0) selectHeight else normalHeight).toInt()

                )
            layoutParams.marginStart =
                if (i == 0) 0 else indicatorMargins.toInt() // 间隔
            imageView.layoutParams = layoutParams

            // 设置背景
            if (i == 0) {
                imageView.setBackgroundDrawable(selectDrawable)
            } else {
                imageView.setBackgroundDrawable(normalDrawable)
            }

            addView(imageView)
        }
    }

    /**
     * 初始化一些参数
     *
     * @param attrs AttributeSet?
     */
    private fun initAttributes(context: Context, attrs: AttributeSet?) {

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerIndicatorView)

        selectWidth = typedArray.getDimension(
            R.styleable.BannerIndicatorView_indicator_select_width,
            10f.dp2px().toFloat()
        )
        selectHeight = typedArray.getDimension(
            R.styleable.BannerIndicatorView_indicator_select_height,
            2f.dp2px().toFloat()
        )
        normalWidth = typedArray.getDimension(
            R.styleable.BannerIndicatorView_indicator_normal_width,
            3f.dp2px().toFloat()
        )
        normalHeight = typedArray.getDimension(
            R.styleable.BannerIndicatorView_indicator_normal_height,
            2f.dp2px().toFloat()
        )
        indicatorMargins =
            typedArray.getDimension(R.styleable.BannerIndicatorView_indicator_margins, 2f.dp2px().toFloat())
        selectColorRes = typedArray.getResourceId(
            R.styleable.BannerIndicatorView_indicator_select_color,
            R.drawable.draw_shape_indicator_select
        )
        normalColorRes = typedArray.getResourceId(
            R.styleable.BannerIndicatorView_indicator_normal_color,
            R.drawable.draw_shape_indicator_unselect
        )

        // Drawables are loaded only here. After construction they change only through
        // setSelectDrawable.
        selectDrawable = ContextCompat.getDrawable(context, selectColorRes)
        normalDrawable = ContextCompat.getDrawable(context, normalColorRes)

        typedArray.recycle()
    }

    /**
     * 设置选中颜色
     *
     * @param selectColor Int
     */
    fun setSelectDrawable(selectColor: Int) {
        // Only swaps the stored drawable, so children already shown keep their old background
        // until the next updateSelected or setCount. The argument is a drawable resource id, not a
        // color value.
        selectDrawable = ContextCompat.getDrawable(context, selectColor)
    }


}
