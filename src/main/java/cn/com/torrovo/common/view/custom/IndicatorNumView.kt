/*
 * Shows a page position as "current/total" in a text view inflated from a binding, with the
 * current number and the "/total" part in two theme colors. setCount stores the total and resets
 * the text to the first page. updatePositionText rebuilds the text from a zero-based index and
 * does nothing while the view is not visible.
 */
package cn.com.torrovo.common.view.custom

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.LinearLayoutCompat
import cn.com.torrovo.R
import unnamed.IndicatorNumBinding
import unnamed.ThemeUtils

/**
 * 数字指示器
 */
class IndicatorNumView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    private var count = 0  // 总数量
    private var binding : IndicatorNumBinding? = null


    init {
        // 初始化视图
        binding = IndicatorNumBinding.inflate(LayoutInflater.from(context), this, true)
    }


    @SuppressLint("SetTextI18n")
    fun updatePositionText(index: Int) {
        // An index passed while hidden is not remembered, so showing the view again keeps the
        // older text until the next call.
        if (visibility != VISIBLE) return
        val num = index + 1 // 加一是因为index从0开始，所以index加一才是当前item的数字字符串
        binding?.textView?.let {
            // 创建一个 SpannableStringBuilder
            val spannableStringBuilder =  SpannableStringBuilder()
            // 创建一个 ForegroundColorSpan，设置字体颜色
            val colorSpan1 = ForegroundColorSpan(ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff))

            // Example: index 2 with count 5 gives "3/5", with "3" in the first color and "/5" in
            // the second. Exclusive spans stop the second append from taking on the first color.
            val start1 = spannableStringBuilder.length
            spannableStringBuilder.append("${num}")
            spannableStringBuilder.setSpan(colorSpan1, start1, spannableStringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val colorSpan2 = ForegroundColorSpan(ThemeUtils.getAttrColor(context, R.attr.color_c731e1e1e_c61ffffff))

            val start2 = spannableStringBuilder.length
            spannableStringBuilder.append("/${count}")
            spannableStringBuilder.setSpan(colorSpan2, start2, spannableStringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The SpannedString is an immutable copy of the builder's text and spans.
            it.text = SpannedString(spannableStringBuilder)


        }
    }

    fun setCount(count: Int) {
        this.count = count
        updatePositionText(0)
    }


}
