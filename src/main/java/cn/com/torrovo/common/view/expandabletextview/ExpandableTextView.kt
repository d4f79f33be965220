package cn.com.torrovo.common.view.expandabletextview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import unnamed.ExpandStatus

/**
 * 可展开的文字：超过收起行数时以省略号结尾，点击展开或收起并通知监听者
 */
class ExpandableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var status = ExpandStatus.STATUS_CONTRACT
    private var listener: ((ExpandStatus) -> Unit)? = null
    private var expandInPlace = true

    init {
        collapse()
        setOnClickListener { toggle() }
    }

    /** Shows [content] folded to [COLLAPSED_LINES] lines. */
    fun setContent(content: String?) {
        collapse()
        text = content.orEmpty()
    }

    /**
     * [listener] hears each expand and fold; with [expandInPlace] false a tap only reports
     * [ExpandStatus.STATUS_EXPAND] and the text stays folded (the caller shows it elsewhere).
     */
    fun setOnExpandStatusListener(listener: ((ExpandStatus) -> Unit)?, expandInPlace: Boolean) {
        this.listener = listener
        this.expandInPlace = expandInPlace
    }

    private fun toggle() {
        if (status == ExpandStatus.STATUS_EXPAND) {
            collapse()
            listener?.invoke(ExpandStatus.STATUS_CONTRACT)
            return
        }
        // Only folded text that is cut off can expand.
        val layout = layout ?: return
        val cut = lineCount > COLLAPSED_LINES || (lineCount > 0 && layout.getEllipsisCount(lineCount - 1) > 0)
        if (!cut) return
        if (expandInPlace) {
            status = ExpandStatus.STATUS_EXPAND
            maxLines = Int.MAX_VALUE
            ellipsize = null
        }
        listener?.invoke(ExpandStatus.STATUS_EXPAND)
    }

    private fun collapse() {
        status = ExpandStatus.STATUS_CONTRACT
        maxLines = COLLAPSED_LINES
        ellipsize = TextUtils.TruncateAt.END
    }

    companion object {
        const val COLLAPSED_LINES = 3
    }
}
