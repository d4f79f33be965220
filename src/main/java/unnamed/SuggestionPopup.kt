/*
 * Builds the popup's rows from scratch on each setSuggestions call, colouring the first
 * case-insensitive match of the keyword in each row. setKeyword must come first, because
 * highlighting happens when a row is built; a later keyword does not restyle existing rows. The
 * popup stays unfocusable so the field keeps typing and its keyboard, and a touch outside
 * dismisses it.
 */
package unnamed

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.torrovo.R

/**
 * A drop-down under a login field listing completions of what is typed; the typed part of each is
 * highlighted. Tapping one hands it to [onPick]. The popup does not take the focus, so typing goes on.
 */
class SuggestionPopup(
    private val context: Context,
    width: Int,
    private val onPick: (String) -> Unit
) : PopupWindow(context) {

    /**
     * Every row lives in this vertical container, which is also the popup's content view.
     */
    private val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private var keyword: String = ""

    /**
     * The colours are resolved lazily, once, on the first row built.
     */
    private val highlightColor: Int by lazy { ContextCompat.getColor(context, R.color.ce35728) }
    private val textColor: Int by lazy { ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff) }

    init {
        contentView = list
        // A width of 0 or less falls back to wrap content.
        this.width = if (width > 0) width else ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Not taking focus leaves the text field focused and the keyboard open.
        isFocusable = false
        isOutsideTouchable = true
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.draw_shape_c0a1e1e1e_c0affffff_r10))
    }

    /** The text typed so far, highlighted in each suggestion. */
    fun setKeyword(text: String) {
        // Only rows built after this call use the new keyword.
        keyword = text
    }

    fun setSuggestions(suggestions: List<String>?) {
        // A null list clears the popup.
        list.removeAllViews()
        suggestions.orEmpty().forEach { suggestion ->
            list.addView(TextView(context).apply {
                text = highlighted(suggestion)
                setTextColor(textColor)
                textSize = 14f
                gravity = Gravity.CENTER_VERTICAL
                minHeight = DensityUtil.dp2px(40)
                val padding = DensityUtil.dp2px(12)
                setPadding(padding, 0, padding, 0)
                // The pick passes the plain suggestion, not the highlighted text.
                setOnClickListener { onPick(suggestion) }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    private fun highlighted(suggestion: String): CharSequence {
        // An empty keyword skips the search. Otherwise only the first case-insensitive match is
        // used: keyword "ab" in "xAbc" gives start 1 and colours "Ab" from 1 to 3.
        val start = if (keyword.isEmpty()) -1 else suggestion.indexOf(keyword, ignoreCase = true)
        if (start < 0) return suggestion
        return SpannableString(suggestion).apply {
            setSpan(ForegroundColorSpan(highlightColor), start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
