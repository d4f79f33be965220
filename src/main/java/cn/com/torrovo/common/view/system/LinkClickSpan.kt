package cn.com.torrovo.common.view.system

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A link span for [LinkSpanTextView]: runs [click] when tapped and draws the text in [color],
 * underlined and bold as asked.
 */
class LinkClickSpan(
    private val click: (() -> Unit)?,
    private val isShowUnderLine: Boolean,
    private val isBold: Boolean,
    private val color: Int,
) : ClickableSpan() {

    override fun onClick(widget: View) {
        click?.invoke()
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = isShowUnderLine
        if (isBold) {
            ds.typeface = Typeface.create(ds.typeface, Typeface.BOLD)
        }
    }
}
