/*
 * A row with a serial mark and a content text, read from the view_text_serial attributes in the
 * constructor and applied by refresh. The binding is inflated lazily on first access, which
 * refresh triggers during construction. Later setters update the bound views directly.
 */
package cn.com.selnorix.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.selnorix.R
import unnamed.SerialTextBinding
import unnamed.ThemeManager

/**
 *
 * 带序号的信息
 */
@SuppressLint("CustomViewStyleable")
open class SerialTextView : ConstraintLayout {
    /**
     * -1 means no line limit is applied.
     */
    private var maxLines = -1
    private var serialText = "·"

    /**
     * Assigning this directly does not update the view; setContentText does.
     */
    var contentTxt = "·"

    /**
     * -1 means the layout's own colors are kept.
     */
    private var serialTextColor = -1

    /**
     * Inflated into this view on first use, so every later access returns the same binding.
     */
    private val parentBinding: SerialTextBinding? by lazy {
        SerialTextBinding.inflate(LayoutInflater.from(context), this, true)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.view_text_serial)
        maxLines = array.getInteger(R.styleable.view_text_serial_content_max_lines, maxLines)
        serialText = array.getString(R.styleable.view_text_serial_serial_text) ?: "·"
        // A missing attribute gives empty content, replacing the initial "·".
        contentTxt = array.getString(R.styleable.view_text_serial_content_text) ?: ""
        serialTextColor = array.getColor(R.styleable.view_text_serial_serial_text_color, serialTextColor)
        refresh()
        // Recycled only after refresh, since the values are already copied into fields.
        array.recycle()
    }

    /**
     * 获取内容textview对象
     */
    fun getContentView(): TextView? {
        return parentBinding?.tvContent
    }

    open fun refresh() {
        parentBinding?.tvSerial?.text = serialText
        parentBinding?.tvContent?.text = contentTxt

        // With a limit set, overflowing content is cut and ends in an ellipsis.
        if (maxLines != -1) {
            parentBinding?.tvContent?.maxLines = maxLines
            parentBinding?.tvContent?.ellipsize = TextUtils.TruncateAt.END
        }

        // The same color is applied to both serial and content.
        if (serialTextColor != -1) {
            parentBinding?.tvSerial?.setTextColor(serialTextColor)
            parentBinding?.tvContent?.setTextColor(serialTextColor)
        }
    }

    fun setContentText(text: String) {
        contentTxt = text
        parentBinding?.tvContent?.text = contentTxt
    }

    /**
     * param textColor 主题色
     */
    fun setTextColor(textColor: Int) {
        // textColor is a theme attribute, resolved through ThemeManager before being applied to
        // both texts; -1 leaves the colors unchanged.
        if (textColor != -1) {
            parentBinding?.tvSerial?.setTextColor(ThemeManager.instance.getAttrColor(context, textColor))
            parentBinding?.tvContent?.setTextColor(ThemeManager.instance.getAttrColor(context, textColor))
        }
    }
}
