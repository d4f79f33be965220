package cn.com.torrovo.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.DatePicker
import java.util.Calendar

/**
 * A date picker of scrolling year, month and day wheels (the layout sets the spinner mode). Dates
 * go in as "yyyy-MM-dd"; the listener hears the dates the user turns to, with months from 1.
 */
class WheelDatePicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : DatePicker(context, attrs) {

    private var onDateSelected: ((year: Int, month: Int, day: Int) -> Unit)? = null
    private var settingDate = false

    init {
        val today = Calendar.getInstance()
        init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)) { _, year, month, day ->
            if (!settingDate) onDateSelected?.invoke(year, month + 1, day)
        }
    }

    /** Turns the wheels to [date] ("yyyy-MM-dd") without telling the listener; other text is ignored. */
    fun setCurrentDateStr(date: String) {
        val parts = date.trim().split("-").mapNotNull { it.toIntOrNull() }
        if (parts.size != 3) return
        settingDate = true
        try {
            updateDate(parts[0], parts[1] - 1, parts[2])
        } finally {
            settingDate = false
        }
    }

    fun setOnDateSelectedListener(listener: (year: Int, month: Int, day: Int) -> Unit) {
        onDateSelected = listener
    }
}
