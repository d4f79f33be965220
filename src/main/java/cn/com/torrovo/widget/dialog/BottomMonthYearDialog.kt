/*
 * Offers a bottom sheet with a month wheel and a year wheel. The choices never include a month
 * earlier than the current one in the current year. loadMonths and loadYears each rebuild their
 * list from the other wheel's selection. onShow fills both wheels and selects their first entries.
 * The select listeners reload the opposite wheel only when a tap crosses the current-month or
 * current-year boundary. The two selected fields are the shared state that every step reads, and
 * the confirm button hands them to onConfirmListener and then closes the sheet.
 */
package cn.com.torrovo.widget.dialog

import android.annotation.SuppressLint
import android.content.Context
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.BaseObserver
import unnamed.DateFormatter
import io.reactivex.disposables.Disposable
import unnamed.MonthYearBinding
import io.reactivex.Observable
import unnamed.toIntSafe

@SuppressLint("ViewConstructor")
class BottomMonthYearDialog(context: Context) :
    BottomDialog<MonthYearBinding>(context, MonthYearBinding::inflate) {
    /**
     * Two-digit month strings and four-digit year strings are handed to the wheels, and wheel
     * positions index into these lists.
     */
    private val months = mutableListOf<String>()
    private val years = mutableListOf<String>()
    private var selectedYear: String? = null
    private var selectedMonth: String? = null
    /**
     * Receives the dialog, the selected year without its first two characters, and the selected
     * month string when confirm is tapped.
     */
    var onConfirmListener: ((BottomMonthYearDialog, String?, String?) -> Unit)? = null

    /**
     * When the selected year is the current year, the list runs from the current month to 12:
     * current month 5 gives range(5, 8), so 05..12. Otherwise it is 01..12. Observable.range emits
     * synchronously when no scheduler is set, so the list is full when this method returns, which
     * onShow and the listeners rely on.
     */
    private fun loadMonths() {
        months.clear()
        val year = DateFormatter.formatNow("yyyy").toIntSafe()
        val isCurrentYear = selectedYear.toIntSafe() == year
        Observable.range(
            if (isCurrentYear) DateFormatter.formatNow("MM").toIntSafe() else 1,
            if (isCurrentYear) 13 - DateFormatter.formatNow("MM").toIntSafe() else 12
        ).subscribe(object : BaseObserver<Any>() {
            override fun onHandleSubscribe(d: Disposable) {}

            override fun onHandleSuccess(value: Any) {
                (value as Number).toInt().let { addMonth(it) }
            }

            private fun addMonth(month: Int) {
                months.add(if (month < 10) "0$month" else month.toString())
            }

            override fun onComplete() {
                super.onComplete()
                getDisposable().dispose()
            }
        })
    }

    /**
     * If the selected month is at or after the current month, the list is the current year Y
     * through Y+9. Otherwise that month has already passed this year, so the list starts at Y+1
     * and runs to Y+11.
     */
    private fun loadYears() {
        years.clear()
        val currentYear = DateFormatter.formatNow("yyyy").toIntSafe()
        val isCurrentMonth =
            selectedMonth.toIntSafe() >= DateFormatter.formatNow("MM").toIntSafe()
        Observable.range(
            if (isCurrentMonth) currentYear else currentYear + 1,
            if (isCurrentMonth) 10 else 11
        ).subscribe(object : BaseObserver<Any>() {
            override fun onHandleSubscribe(d: Disposable) {}

            override fun onHandleSuccess(value: Any) {
                (value as Number).toInt().let { addYear(it) }
            }

            private fun addYear(year: Int) {
                years.add(year.toString())
            }

            override fun onComplete() {
                super.onComplete()
                getDisposable().dispose()
            }
        })
    }

    /**
     * Months are loaded from the previous selectedYear. selectedMonth is then set to the first
     * month so that loadYears can decide whether the current year is allowed. Both wheels then
     * start at index 0, and the fields are resynced to those entries.
     */
    override fun onShow() {
        super.onShow()
        loadMonths()
        selectedMonth = months.getOrNull(0).orEmpty()
        loadYears()
        mContentBinding.monthWheel.setData(months)
        mContentBinding.yearWheel.setData(years)
        selectedMonth = months.getOrNull(0).orEmpty()
        selectedYear = years.getOrNull(0).orEmpty()
        mContentBinding.monthWheel.setSelected(0)
        mContentBinding.yearWheel.setSelected(0)
        setupListeners()
    }

    private fun setupListeners() {
        // Years are reloaded only when the old month and the tapped month sit on different sides
        // of the current month, since only then does the current year enter or leave the list. The
        // old year is kept if it is still listed; otherwise the first year is selected.
        mContentBinding.monthWheel.setOnSelectListener { text, _ ->
            val isCurrentYear = selectedMonth.toIntSafe() >= DateFormatter.formatNow("MM").toIntSafe()
            val clickIsCurrentYear =
                text.toIntSafe() >= DateFormatter.formatNow("MM").toIntSafe()
            selectedMonth = text
            if (isCurrentYear != clickIsCurrentYear) {
                loadYears()
                mContentBinding.yearWheel.setData(years)
                var position = years.indexOf(selectedYear)
                if (position == -1) {
                    position = 0
                    selectedYear = years.getOrNull(0).orEmpty()
                }
                mContentBinding.yearWheel.setSelected(position)
            }
        }

        // Mirrors the month listener: the month list changes only when the selection moves into or
        // out of the current year, and the old month is kept if it is still offered.
        mContentBinding.yearWheel.setOnSelectListener { text, _ ->
            val isCurrentYear =
                selectedYear.toIntSafe() == DateFormatter.formatNow("yyyy").toIntSafe()
            val clickIsCurrentYear = text.toIntSafe() == DateFormatter.formatNow("yyyy").toIntSafe()
            selectedYear = text
            if (isCurrentYear != clickIsCurrentYear) {
                loadMonths()
                mContentBinding.monthWheel.setData(months)
                var position = months.indexOf(selectedMonth)
                if (position == -1) {
                    position = 0
                    selectedMonth = months.getOrNull(0).orEmpty()
                }
                mContentBinding.monthWheel.setSelected(position)
            }
        }

        // substring(2) drops the first two characters, so a four-digit year string is passed on as
        // its last two digits.
        mContentBinding.confirmButton.setOnClickListener {
            onConfirmListener?.invoke(
                this,
                selectedYear?.substring(2),
                selectedMonth
            )
            dismiss()
        }
    }
}
