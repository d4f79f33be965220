/*
 * Subclass of OpenAccountDatePickerMain that shows the arrow and caps the selectable date with
 * DateFormatter.yearsAgoTimestamp(18).
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.util.AttributeSet
import unnamed.DateFormatter

class OpenAccountDatePicker(context: Context, attrs: AttributeSet?) : OpenAccountDatePickerMain(context, attrs) {
    override fun refreshViews() {
        super.refreshViews()
        binding.ivArrow.visibility = VISIBLE
        // This runs from the base constructor, so the cap is in place before a caller can reach
        // setMaxDate, and a later setMaxDate replaces it.
        maxDate = DateFormatter.yearsAgoTimestamp(18)
    }
}
