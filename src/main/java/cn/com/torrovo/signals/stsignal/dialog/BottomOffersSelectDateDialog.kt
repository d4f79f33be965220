/*
 * Shows a bottom sheet with a date picker that lets the user pick a day no earlier than tomorrow.
 * It passes the choice to onDateSelected when the user confirms. The picker is read and written in
 * yyyy-MM-dd form, while selectedDate keeps the chosen day as dd/MM/yyyy. Any earlier or
 * unparseable pick snaps the picker back to tomorrow. Reset also returns to tomorrow, and confirm
 * sends selectedDate and dismisses the sheet.
 */
package cn.com.torrovo.signals.stsignal.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import cn.com.torrovo.R
import cn.com.torrovo.widget.dialog.base.BottomDialog
import java.util.Calendar
import java.util.Date
import unnamed.BaseDialogBuilder
import unnamed.DateFormatter
import unnamed.DialogBottomOffersSelectDateBinding
import unnamed.clickNoRepeat
import unnamed.ifNull

@SuppressLint("ViewConstructor")
class BottomOffersSelectDateDialog(
    context: Context,
    val title: String
) : BottomDialog<DialogBottomOffersSelectDateBinding>(
    context,
    DialogBottomOffersSelectDateBinding::inflate,
    title
) {
    /**
     * Holds dd/MM/yyyy text; it is set to tomorrow in onCreateContent before any pick.
     */
    var selectedDate = ""
    /**
     * Defaults to a no-op, so confirming without setting it only dismisses the sheet.
     */
    var onDateSelected: ((String) -> Unit) = {}

    open class Builder(
        activity: Activity
    ) : BaseDialogBuilder<Builder>(activity) {
        override fun build(): BottomOffersSelectDateDialog {
            return super.build() as BottomOffersSelectDateDialog
        }

        override fun createDialog(context: Context): BottomDialog<*> {
            return BottomOffersSelectDateDialog(context, context.getString(R.string.select_date))
        }
    }

    override fun onCreateContent() {
        // Despite the name, this holds tomorrow's date in yyyy-MM-dd form, because that is the
        // form the picker accepts.
        val todayStr =
            DateFormatter.format(getTomorrow(), "yyyy-MM-dd").ifNull()
        mContentBinding.datePicker.setCurrentDateStr(todayStr)
        selectedDate =
            DateFormatter.format(getTomorrow(), "dd/MM/yyyy").ifNull()
        // Pads month and day to two digits, so year 2030, month 3, day 7 becomes "2030-03-07" for
        // parsing and "07/03/2030" for selectedDate.
        mContentBinding.datePicker.setOnDateSelectedListener { year, month, day ->
            val monthOfYear = if (month < 10) {
                "0${month}"
            } else {
                month.toString()
            }
            val dayOfMonth = if (day < 10) {
                "0${day}"
            } else {
                day.toString()
            }
            val selectedDayStr = "$year-$monthOfYear-$dayOfMonth"
            val selectedDateData =
                DateFormatter.parse(selectedDayStr, "yyyy-MM-dd")
            val todayData = getTomorrow()
            // Compares whole days only, so picking tomorrow itself is accepted and any earlier day
            // is rejected.
            if (isBeforeDay(selectedDateData, todayData)) {
                mContentBinding.datePicker.setCurrentDateStr(todayStr)
                selectedDate =
                    DateFormatter.format(getTomorrow(), "dd/MM/yyyy").ifNull()
            } else {
                selectedDate = "$dayOfMonth/$monthOfYear/$year"
            }
        }
        // Resets both the picker and selectedDate together so they stay in step.
        mContentBinding.tvReset.clickNoRepeat {
            mContentBinding.datePicker.setCurrentDateStr(todayStr)
            selectedDate =
                DateFormatter.format(getTomorrow(), "dd/MM/yyyy").ifNull()
        }
        mContentBinding.tvConfirm.clickNoRepeat {
            onDateSelected.invoke(selectedDate)
            dismiss()
        }
    }

    /**
     * A null dateA counts as before, so a failed parse is handled the same as a too-early pick.
     */
    fun isBeforeDay(dateA: Date?, dateB: Date): Boolean {
        if (dateA == null) {
            return true
        }

        val calDateA = Calendar.getInstance()
        calDateA.time = dateA

        val calDateB = Calendar.getInstance()
        calDateB.time = dateB

        // Clearing the time fields on both calendars makes before() compare calendar days, not
        // moments within a day.
        calDateA[Calendar.HOUR_OF_DAY] = 0
        calDateA[Calendar.MINUTE] = 0
        calDateA[Calendar.SECOND] = 0
        calDateA[Calendar.MILLISECOND] = 0

        calDateB[Calendar.HOUR_OF_DAY] = 0
        calDateB[Calendar.MINUTE] = 0
        calDateB[Calendar.SECOND] = 0
        calDateB[Calendar.MILLISECOND] = 0

        return calDateA.before(calDateB)
    }

    /**
     * Gives the current moment shifted by one day, keeping the time of day; callers that compare
     * days clear the time fields.
     */
    fun getTomorrow(): Date {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        return calendar.time
    }

    companion object
}
