/*
 * All rows are built once, in the constructor, from a Calendar set to the moment the popup is
 * made, so the listed days are fixed from then on. Each row keeps its own date key and passes it
 * to whichever listener is set when the row is tapped. The popup is focusable and touchable
 * outside its bounds, so a tap outside it or the back key closes it.
 */
package unnamed

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import cn.com.torrovo.R
import java.util.Calendar

/**
 * The day picker of the account activity page: the last [DAY_COUNT] days, today first; picking
 * one reports its key ("dd/MM/yyyy") and closes the popup.
 */
class LogPopupWindow(private val activity: Activity) : PopupWindow(
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
) {

    interface OnPopClickListener {
        fun onPopClick(date: String)
    }

    private var onPopClickListener: OnPopClickListener? = null

    init {
        isFocusable = true
        isOutsideTouchable = true
        // The background drawable paints the popup in the theme colour; together with
        // isOutsideTouchable it lets an outside tap dismiss the popup.
        setBackgroundDrawable(ColorDrawable(ThemeUtils.getAttrColor(activity, R.attr.color_cffffff_c1a1d20)))
        contentView = createContent()
    }

    fun setOnPopClickListener(listener: OnPopClickListener?) {
        onPopClickListener = listener
    }

    private fun createContent(): LinearLayout {
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        val padding = DensityUtil.dp2px(16)
        // The list gets half of the 16dp padding at top and bottom, while each row gets the full
        // padding on all sides.
        layout.setPadding(0, padding / 2, 0, padding / 2)
        val calendar = Calendar.getInstance()
        repeat(DAY_COUNT) {
            // The key is formatted before the calendar moves back, so the first row holds today's
            // key and the seventh holds the key for six days ago.
            val date = DateFormatter.format(calendar.timeInMillis, "dd/MM/yyyy")
            val row = TextView(activity)
            // The row shows the display form of the key, while a click passes on the key itself.
            row.text = DateFormatHelper.getInstance().formatDisplay(date)
            row.gravity = Gravity.CENTER
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            row.setTextColor(ThemeUtils.getAttrColor(activity, R.attr.color_c1e1e1e_cebffffff))
            row.setPadding(padding, padding, padding, padding)
            row.setOnClickListener {
                // The listener field is read at click time, so a listener set after the popup is
                // built still gets the pick.
                onPopClickListener?.onPopClick(date)
                dismiss()
            }
            layout.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // Calendar carries the step back across month and year ends, so the first of a month
            // is followed by the last day of the month before.
            calendar.add(Calendar.DAY_OF_MONTH, -1)
        }
        return layout
    }

    companion object {
        private const val DAY_COUNT = 7
    }
}
