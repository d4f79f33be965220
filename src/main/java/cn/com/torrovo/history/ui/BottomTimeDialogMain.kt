/*
 * Bottom sheet for picking the history time filter, with four preset ranges (f one day, h one
 * week, g one month, j three months) or a custom start and end date chosen on the picker d.
 * onCreateContent registers the six views in filterItems, wires their clicks and the picker, then
 * preselects the week preset. filterItems holds which view is selected, while startDate and
 * endDate hold the range as yyyy-MM-dd strings. Presets overwrite these strings, and the picker
 * edits them within limits. On confirm, getFilterTime turns the selection into a start and end
 * timestamp pair, which is passed with the selectedRange label to the view model.
 */
package cn.com.torrovo.history.ui

import android.app.Activity
import android.content.Context
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.databinding.PopupHistoryTimeFilterBinding
import cn.com.torrovo.widget.dialog.base.BottomDialog
import java.util.Calendar
import java.util.Date
import unnamed.BaseDialogBuilder
import unnamed.BaseDialog
import unnamed.DateFormatter
import unnamed.TimeFilterViewModel

open class BottomTimeDialogMain(
    context: Context,
    title: String,
    val viewModel: TimeFilterViewModel,
) : BottomDialog<PopupHistoryTimeFilterBinding>(
    context,
    PopupHistoryTimeFilterBinding::inflate,
    title,
    null,
    null,
    16,
) {

    /**
     * Both bounds start as today's date; presets and the picker replace them, and the custom
     * branch of getFilterTime reads them directly.
     */
    private var startDate = DateFormatter.format(Date(), "yyyy-MM-dd").toString()
    private var endDate = startDate
    /**
     * Pairs each filter view with its selected flag; it must hold exactly six entries because
     * resetFilterSelection and refreshFilterViews loop over indices 0 to 5.
     */
    private var filterItems = mutableListOf<Pair<View, Boolean>>()
    /**
     * Label sent to the view model on confirm; its initial value matches the week preset clicked
     * at the end of onCreateContent.
     */
    private var selectedRange = "1 week"

    override fun onCreateContent() {
        // Order matters: getFilterTime checks the preset ranges by index
        filterItems.add(mContentBinding.f to false)
        filterItems.add(mContentBinding.h to false)
        filterItems.add(mContentBinding.g to false)
        filterItems.add(mContentBinding.j to false)
        filterItems.add(mContentBinding.i to false)
        filterItems.add(mContentBinding.e to false)


        mContentBinding.f.setOnClickListener {
            setSelectedItem(it)
            selectedRange = "1 day"
        }
        mContentBinding.h.setOnClickListener {
            setSelectedItem(it)
            selectedRange = "1 week"
        }
        mContentBinding.g.setOnClickListener {
            setSelectedItem(it)
            selectedRange = "1 month"
        }
        mContentBinding.j.setOnClickListener {
            setSelectedItem(it)
            selectedRange = "3 month"
        }
        // Moves the picker to the current start date so editing begins from it; the stored dates
        // are not reset.
        mContentBinding.i.setOnClickListener {
            setSelectedItem(it)
            if (startDate.isNotBlank()) {
                mContentBinding.d.setCurrentDateStr(startDate)
            }
            selectedRange = "customized"
        }
        mContentBinding.e.setOnClickListener {
            setSelectedItem(it)
            if (endDate.isNotBlank()) {
                mContentBinding.d.setCurrentDateStr(endDate)
            }
            selectedRange = "customized"
        }
        // The start date is kept within the last year and not after the end date;
        // the end date is kept between the start date and today.
        mContentBinding.d.setOnDateSelectedListener { year, month, day ->
            val monthStr = if (month < 10) "0$month" else "$month"
            val dayStr = if (day < 10) "0$day" else "$day"
            // Only one custom view can be selected at a time, so at most one of these two blocks
            // runs per pick.
            if (mContentBinding.i.isSelected) {
                val selectedDateStr = "$year-$monthStr-$dayStr"
                val selectedDate = DateFormatter.parse(selectedDateStr, "yyyy-MM-dd")
                val maxDate = Calendar.getInstance().apply {
                    add(Calendar.YEAR,-1) }.time
                // An out-of-range pick is replaced by the limit and the picker jumps back to it,
                // returning before the raw value is stored.
                if (selectedDate?.before(maxDate) == true){
                    startDate = DateFormatter.format(maxDate, "yyyy-MM-dd").toString()
                    mContentBinding.i.text = DateFormatter.format(maxDate, "dd/MM/yyyy").toString()
                    mContentBinding.d.setCurrentDateStr(startDate)
                    return@setOnDateSelectedListener
                }
                val maxEndDate = DateFormatter.parse(endDate, "yyyy-MM-dd")
                if (selectedDate?.after(maxEndDate) == true){
                    startDate = DateFormatter.format(maxEndDate, "yyyy-MM-dd").toString()
                    mContentBinding.i.text = DateFormatter.format(maxEndDate, "dd/MM/yyyy").toString()
                    mContentBinding.d.setCurrentDateStr(startDate)
                    return@setOnDateSelectedListener
                }
                startDate = selectedDateStr
                mContentBinding.i.text = "$dayStr/$monthStr/$year"
            }
            if (mContentBinding.e.isSelected) {
                val selectedDateStr = "$year-$monthStr-$dayStr"
                val selectedDate = DateFormatter.parse(selectedDateStr, "yyyy-MM-dd")
                val maxDate = Date()
                if (selectedDate?.after(maxDate) == true){
                    endDate = DateFormatter.format(maxDate, "yyyy-MM-dd").toString()
                    mContentBinding.e.text = DateFormatter.format(maxDate, "dd/MM/yyyy").toString()
                    mContentBinding.d.setCurrentDateStr(DateFormatter.format(maxDate, "yyyy-MM-dd").toString())
                    return@setOnDateSelectedListener
                }
                val maxStartDate = DateFormatter.parse(startDate, "yyyy-MM-dd")
                // A pick before the start date collapses the range to a single day by copying
                // startDate.
                if (selectedDate?.before(maxStartDate) == true){
                    endDate = startDate
                    mContentBinding.e.text = DateFormatter.format(maxStartDate, "dd/MM/yyyy").toString()
                    mContentBinding.d.setCurrentDateStr(endDate)
                    return@setOnDateSelectedListener
                }
                endDate = selectedDateStr
                mContentBinding.e.text = "$dayStr/$monthStr/$year"
            }
        }

        // Resets by running the week preset's click handler, so it goes through setSelectedItem
        // like a tap.
        mContentBinding.c.setOnClickListener{
            mContentBinding.h.callOnClick()
        }
        // The range is computed here, so a preset is measured from the time of confirming, not of
        // tapping.
        mContentBinding.b.setOnClickListener {
            viewModel.updateTimeFilter(getFilterTime(), selectedRange)
        }

        // Preselects the week preset so one entry is flagged and both date labels are filled
        // before any user input.
        mContentBinding.h.callOnClick()
    }


    /**
     * Checks flags in list order; indices 0 to 3 are the presets, and anything else, including the
     * two custom views, falls back to the stored dates.
     */
    private fun getFilterTime(): Pair<String, String> {
        return when {
            filterItems[0].second -> {
                getDayRange(-1)
            }
            filterItems[1].second -> {
                getDayRange(-7)
            }
            filterItems[2].second -> {
                getMonthRange(-1)
            }
            filterItems[3].second -> {
                getMonthRange(-3)
            }
            else -> {
                // Expands the custom dates to whole days, from midnight of startDate to the last
                // second of endDate.
                Pair("$startDate 00:00:00", "$endDate 23:59:59")
            }
        }
    }

    /**
     * Counts back from now for the start and always ends today; days = -7 gives a start seven
     * calendar days before today, with 00:00:00 and 23:59:59 appended.
     */
    fun getDayRange(days: Int): Pair<String, String> {
        return Calendar.getInstance().run {
            add(Calendar.DATE, days)
            val start = DateFormatter.format(time, "yyyy-MM-dd")
            val end = DateFormatter.format(Date(), "yyyy-MM-dd")
            Pair("$start 00:00:00", "$end 23:59:59")
        }
    }

    /**
     * Calendar clamps the day of month, so one month back from the 31st lands on the 30th when
     * that month has 30 days.
     */
    fun getMonthRange(months: Int): Pair<String, String> {
        return Calendar.getInstance().run {
            add(Calendar.MONTH, months)
            val start = DateFormatter.format(time, "yyyy-MM-dd")
            val end = DateFormatter.format(Date(), "yyyy-MM-dd")
            Pair("$start 00:00:00", "$end 23:59:59")
        }
    }

    /**
     * The view must be one of the six in filterItems, or indexOfFirst returns -1 and indexing
     * throws. Tapping an already selected view returns early and leaves the dates unchanged.
     */
    private fun setSelectedItem(buttonView: View) {
        val index = filterItems.indexOfFirst { it.first == buttonView }
        if (filterItems[index].second) {
            return
        }
        resetFilterSelection()
        val newSelectedIndex = filterItems.indexOfFirst { it.first == buttonView }
        filterItems[newSelectedIndex] = buttonView to true
        refreshFilterViews()

        // Only the four presets rewrite the dates; the custom views have no branch, so they keep
        // the current range for the picker to edit.
        when (buttonView) {
            mContentBinding.f -> {
                val start = Calendar.getInstance().apply {
                    add(Calendar.DATE, -1)
                }.time
                setDateRange(start, Date())
            }

            mContentBinding.h -> {
                val start = Calendar.getInstance().apply {
                    add(Calendar.DATE, -7)
                }.time
                setDateRange(start, Date())
            }

            mContentBinding.g -> {
                val start = Calendar.getInstance().apply {
                    add(Calendar.MONTH, -1)
                }.time
                setDateRange(start, Date())
            }

            mContentBinding.j -> {
                val start = Calendar.getInstance().apply {
                    add(Calendar.MONTH, -3)
                }.time
                setDateRange(start, Date())
            }
        }
    }

    fun resetFilterSelection() {
        for (i in 0..5) {
            filterItems[i] = filterItems[i].first to false
        }
    }

    /**
     * Keeps the stored strings and both date labels in sync, and shows the start date on the
     * picker.
     */
    fun setDateRange(start: Date, end: Date) {
        startDate = DateFormatter.format(start, "yyyy-MM-dd").toString()
        endDate = DateFormatter.format(end, "yyyy-MM-dd").toString()
        mContentBinding.i.text = DateFormatter.format(start, "dd/MM/yyyy").toString()
        mContentBinding.e.text = DateFormatter.format(end, "dd/MM/yyyy").toString()

        mContentBinding.d.setCurrentDateStr(startDate)
    }

    /**
     * Copies the flags onto each view's selected state, which the picker listener reads to tell
     * which custom bound is being edited.
     */
    fun refreshFilterViews() {
        for (i in 0..5) {
            filterItems[i].first.isSelected = filterItems[i].second
        }
    }

    /**
     * createDialog makes a BottomTimeDialog titled with the select_date string and bound to the
     * given view model, and build narrows the base result to that type by a cast.
     */
    abstract class DialogProvider(
        activity: Activity,
        private val viewModel: TimeFilterViewModel,
    ) : BaseDialogBuilder<DialogProvider>(activity) {
        override fun build(): BottomTimeDialog = super.build() as BottomTimeDialog

        override fun createDialog(context: Context): BaseDialog {
            return BottomTimeDialog(
                context, context.getString(R.string.select_date), viewModel
            )
        }
    }

    companion object
}
