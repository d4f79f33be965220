/*
 * Builds a settings row by inflating SettingItemBinding with this ConstraintLayout as parent, then
 * sets up its title, detail text, right status icon, right arrow and divider line from XML
 * attributes. The binding is created lazily on first access, which happens in init, and every
 * later setter works on the same child views. Sizes read from XML are pixel values, while the
 * text-size setters take dp values and convert them.
 */
package cn.com.torrovo.common.view.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import unnamed.DensityUtil
import unnamed.SettingItemBinding
import unnamed.ThemeUtils

/**
 * Reusable setting row with title, optional detail text, right status icon, indicator arrow, and divider line.
 */
class SettingItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * The lazy initializer uses no locking. Its first access, in init, inflates the layout with
     * this view as parent.
     */
    private val binding: SettingItemBinding by lazy(LazyThreadSafetyMode.NONE) {
        SettingItemBinding.inflate(LayoutInflater.from(context), this)
    }

    /**
     * Pixel defaults used when the matching attribute is absent.
     */
    private var titleSize: Int = DensityUtil.dp2px(16).toInt()
    private var titleMarginVertical: Int = DensityUtil.dp2px(16).toInt()
    private var detailTextSize: Int = DensityUtil.dp2px(14).toInt()
    private var detailTextColor: Int = ThemeUtils.getAttrColor(context, R.attr.color_ca61e1e1e_c99ffffff)

    init {
        context.obtainStyledAttributes(attrs, R.styleable.SettingItemView).run {
            val title = getString(R.styleable.SettingItemView_item_title)
            val detail = getString(R.styleable.SettingItemView_item_detail)
            val iconSettingItem = getDrawable(R.styleable.SettingItemView_item_right_status_icon)
            val isShowLine = getBoolean(R.styleable.SettingItemView_item_line_show, false)
            titleSize = getDimensionPixelSize(
                R.styleable.SettingItemView_item_title_size,
                DensityUtil.dp2px(16).toInt(),
            )
            titleMarginVertical = getDimensionPixelSize(
                R.styleable.SettingItemView_item_title_margin_vertical,
                DensityUtil.dp2px(16).toInt(),
            )
            detailTextSize = getDimensionPixelSize(
                R.styleable.SettingItemView_item_detail_text_size,
                detailTextSize,
            )
            detailTextColor = getColor(
                R.styleable.SettingItemView_item_detail_text_color,
                detailTextColor,
            )
            val isShowRightArrow = getBoolean(R.styleable.SettingItemView_item_show_right_arrow, true)

            // A missing attribute yields null, which is shown as empty text. The detail view's
            // visibility is left as the layout defines it.
            binding.title.text = title ?: ""
            // Attribute sizes are already in pixels, hence COMPLEX_UNIT_PX.
            binding.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())

            binding.detail.text = detail ?: ""
            binding.detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailTextSize.toFloat())
            binding.detail.setTextColor(detailTextColor)

            // The status icon is shown only when an icon is given; otherwise its visibility stays
            // as the layout sets it.
            iconSettingItem?.let {
                binding.rightStatus.setImageDrawable(it)
                binding.rightStatus.visibility = VISIBLE
            }

            binding.line.visibility = if (isShowLine) VISIBLE else GONE
            binding.rightArrow.visibility = if (isShowRightArrow) VISIBLE else GONE
            // Applies the same margin above and below the title.
            setTitleMargin(titleMarginVertical, titleMarginVertical)
            recycle()
        }
    }

    /**
     * Reassigning the layout params makes the arrow take the new size on the next layout pass.
     */
    fun setRightArrowSize(width: Int, height: Int) {
        val layoutParams = binding.rightArrow.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        binding.rightArrow.layoutParams = layoutParams
    }

    /**
     * The cast requires the title's layout params to be ConstraintLayout.LayoutParams; otherwise
     * it throws ClassCastException.
     */
    fun setTitleMargin(marginTop: Int, marginBottom: Int) {
        val layoutParam = binding.title.layoutParams as ConstraintLayout.LayoutParams
        layoutParam.topMargin = marginTop
        layoutParam.bottomMargin = marginBottom
        binding.title.layoutParams = layoutParam
    }

    fun setRightStatusVisible(show: Boolean) {
        binding.rightStatus.visibility = if (show) VISIBLE else GONE
    }

    /**
     * Empty text hides the detail view so it takes no space.
     */
    fun setDetailStr(detail: CharSequence) {
        binding.detail.text = detail
        binding.detail.visibility = if (detail.isNotEmpty()) VISIBLE else GONE
    }

    /**
     * Makes the detail TextView visible and returns it, so callers can style it directly.
     */
    fun getDetailStr(): TextView {
        binding.detail.visibility = VISIBLE
        return binding.detail
    }

    fun setDetailTextColor(color: Int) {
        binding.detail.setTextColor(color)
    }

    /**
     * size is in dp and converted with dp2px, unlike the pixel size read from XML. E.g.
     * setDetailTextSize(14f) matches the 14dp default.
     */
    fun setDetailTextSize(size: Float) {
        binding.detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(size).toFloat())
    }

    /**
     * Setting an image also shows the arrow, overriding item_show_right_arrow.
     */
    fun setRightArrowResource(@DrawableRes sourceId: Int) {
        binding.rightArrow.setImageResource(sourceId)
        binding.rightArrow.visibility = VISIBLE
    }

    fun setRightArrowVisible(isVisible: Boolean) {
        binding.rightArrow.visibility = if (isVisible) VISIBLE else GONE
    }

    fun setRightStatusIcon(drawable: Drawable) {
        binding.rightStatus.setImageDrawable(drawable)
        binding.rightStatus.visibility = VISIBLE
    }

    /**
     * Like setRightStatusIcon, this also makes the status view visible.
     */
    fun setRightStatusResource(@DrawableRes sourceId: Int) {
        binding.rightStatus.setImageResource(sourceId)
        binding.rightStatus.visibility = VISIBLE
    }

    fun setTitleColor(color: Int) {
        binding.title.setTextColor(color)
    }

    fun setTitleMaxLines(maxLines: Int) {
        binding.title.maxLines = maxLines
    }

    /**
     * Returns the text currently displayed, whether it came from XML or from setTitleStr.
     */
    fun getTitleText(): String {
        return binding.title.text.toString()
    }

    fun setTitleStr(title: String) {
        binding.title.text = title
    }

    /**
     * Takes dp and converts it to pixels, like setDetailTextSize.
     */
    fun setTitleTextSize(size: Float) {
        binding.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(size).toFloat())
    }
}
