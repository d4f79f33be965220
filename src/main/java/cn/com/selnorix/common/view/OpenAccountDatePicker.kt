/*
 * Shows a read-only field that opens a date dialog and stores the picked day as zero-padded
 * year-month-day text. The constructor reads the must_fill and hint_text attributes, builds the
 * title and hint, and then wires the click handler. The typed array is recycled only after both
 * reads. setText is the one path that changes the text, and it reports to callback whether the
 * text is non-empty, while verify re-reads the field each time it is asked.
 */
package cn.com.selnorix.common.view

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.selnorix.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import java.util.Calendar
import unnamed.DateBounds
import unnamed.OpenAccountLayoutBinding
import unnamed.VerifyCallback

class OpenAccountDatePicker(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), VerifiableCallbackView {
    private val binding: OpenAccountLayoutBinding =
        OpenAccountLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    private var hint: String = ""
    private var mustFill: Boolean = false
    override var callback: VerifyCallback? = null

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.OpenAccount_Option_Text)
        mustFill = ta.getBoolean(R.styleable.OpenAccount_Option_Text_must_fill, false)
        hint = ta.getString(R.styleable.OpenAccount_Option_Text_hint_text).orEmpty()

        initViews()
        setupClickListener()

        ta.recycle()
    }

    private fun setupClickListener() {
        // With no key listener the field cannot be typed into, so only the dialog changes its
        // value.
        binding.etContent.keyListener = null
        binding.etContent.setOnClickListener {
            showDatePicker()

            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    private fun initViews() {
        binding.tvTitle.text = hint + if (mustFill) "*" else ""
        binding.etContent.hint = hint

        binding.etContent.isFocusable = false
        // setOnClickListener makes a view clickable again, and setupClickListener runs after this,
        // so taps still open the dialog.
        binding.etContent.isClickable = false
        binding.etContent.isFocusableInTouchMode = false
    }

    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        // DatePickerDialog months are zero-based, so month index 8 is written as 09 and day 5 as
        // 05. The test is month < 9 because index 9 already becomes two digits (10).
        val dialog = DatePickerDialog(
            context,
            R.style.VFXDateDialogTheme,
            { _, year, month, dayOfMonth ->
                setText("$year-${if (month < 9) "0" else ""}${month + 1}-${if (dayOfMonth < 10) "0" else ""}$dayOfMonth")
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        dialog.datePicker.maxDate = DateBounds.maxDate()
        dialog.show()
    }

    override val verify: Boolean
        get() = binding.etContent.text.toString().isNotEmpty()

    fun getText(): String = binding.etContent.text.toString()

    override fun setCallbacks(callback: VerifyCallback) {
        bindCallbacks(callback)
    }

    fun setText(str: String) {
        binding.etContent.setText(str)
        callback?.onVerify(str.isNotEmpty())
    }

}
