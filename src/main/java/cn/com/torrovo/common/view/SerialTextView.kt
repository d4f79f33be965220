/*
 * Shows one line made of a serial marker, a bullet by default, next to a content text, both held
 * in an inflated binding. Attributes are read once in init and pushed to the views by refresh.
 * Later setters write to the views directly, and only setContentText also updates the content
 * field that getContentText and subclasses read.
 */
package cn.com.torrovo.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import unnamed.SerialTextBinding
import unnamed.ThemeUtils

@SuppressLint("CustomViewStyleable")
open class SerialTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * -1 means no line limit and no ellipsis. serialTextColor uses -1 the same way, so opaque
     * white, which is also -1, cannot be set through it.
     */
    open var maxLines = -1
    var serialText: String = "•"
    var content: CharSequence = "•"
    var serialTextColor: Int = -1
    /**
     * Inflated on first access, which happens in refresh during init, and attached to this view.
     */
    private val binding: SerialTextBinding? by lazy {
        SerialTextBinding.inflate(LayoutInflater.from(context), this, true)
    }

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.view_text_serial)
        maxLines = array.getInteger(R.styleable.view_text_serial_content_max_lines, -1)
        // A missing content attribute gives an empty string, which replaces the bullet default.
        content = array.getString(R.styleable.view_text_serial_content_text) ?: ""
        serialText = array.getString(R.styleable.view_text_serial_serial_text) ?: "•"
        serialTextColor = array.getColor(R.styleable.view_text_serial_serial_text_color, -1)
        refresh()
        array.recycle()
    }

    fun getContentText(): String {
        return content.toString()
    }

    open fun refresh() {
        binding?.tvSerial?.text = serialText
        binding?.tvContent?.text = content
        if (maxLines != -1) {
            binding?.tvContent?.maxLines = maxLines
            binding?.tvContent?.ellipsize = TextUtils.TruncateAt.END
        }
        // The serial colour is applied to the content text too, not only to the marker.
        if (serialTextColor != -1) {
            binding?.tvSerial?.setTextColor(serialTextColor)
            binding?.tvContent?.setTextColor(serialTextColor)
        }
    }

    fun getContentView(): TextView? {
        return binding?.tvContent
    }

    fun setSerialNum(serialNum: String) {
        // Changes only the marker on screen. serialText stays the same, so a later refresh puts
        // the old marker back.
        binding?.tvSerial?.text = serialNum
    }

    fun setContentText(text: CharSequence) {
        content = text
        binding?.tvContent?.text = content
    }

    /**
     * Unlike serialTextColor, the value is passed through ThemeUtils.getAttrColor first.
     */
    fun setTextColor(textColor: Int) {
        // A value of -1 leaves both colours unchanged.
        if (textColor != -1) {
            binding?.tvSerial?.setTextColor(ThemeUtils.getAttrColor(context, textColor))
            binding?.tvContent?.setTextColor(ThemeUtils.getAttrColor(context, textColor))
        }
    }
}
