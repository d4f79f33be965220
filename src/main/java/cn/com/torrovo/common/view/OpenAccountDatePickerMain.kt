/*
 * Builds a labelled date field from OpenAccountOptionBinding: XML attributes set the title, hint,
 * required mark, arrow and output pattern, and touching or clicking etContent opens a
 * DatePickerDialog. The chosen date is formatted into the pattern and written back through
 * setText, which also tells the Verifiable callback whether text is present. minDate and maxDate
 * are read only when the dialog is built, so they take effect from the next tap. refreshViews runs
 * from the constructor and is open so that subclasses can restyle the binding.
 */
package cn.com.torrovo.common.view

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import java.util.Calendar
import unnamed.InputCallback
import unnamed.OpenAccountOptionBinding
import unnamed.ifNull

/**
 * 日期选择项
 */
open class OpenAccountDatePickerMain(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs),
        Verifiable {

    override var callback: InputCallback? = null

    lateinit var binding: OpenAccountOptionBinding

    private var hintText: String = ""

    private var datePattern: String = "yyyy-MM-dd"

    private var mustFill: Boolean = false
    private var showArrow: Boolean = false

    /**
     * 最小日期 时间戳 ms
     */
    private var minDate: Long? = null

    /**
     * 最大日期 时间戳 ms
     */
    var maxDate: Long? = null

    private var clickListener: (() -> Unit)? = null

    init {
        val mLayoutInflater = LayoutInflater.from(context)
        binding = OpenAccountOptionBinding.inflate(mLayoutInflater, this, true)

        val a = context.obtainStyledAttributes(attrs, R.styleable.OpenAccount_Option_Text)
        mustFill = a.getBoolean(R.styleable.OpenAccount_Option_Text_must_fill, false)
        hintText = a.getString(R.styleable.OpenAccount_Option_Text_hint_text) ?: ""
        // An absent date_pattern yields an empty string here, which the date callback replaces
        // with yyyy-MM-dd on the first selection.
        datePattern = a.getString(R.styleable.OpenAccount_Option_Text_date_pattern) ?: ""
        showArrow = a.getBoolean(R.styleable.OpenAccount_Option_Text_show_arrow, false)

        refreshViews()
        bindListeners()
        a.recycle()
    }

    private fun bindListeners() {
        // On ACTION_UP this opens the picker, requests focus and consumes the event; every other
        // action returns false and falls through to the view's own handling.
        binding.etContent.setOnTouchListener { v, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                showDatePicker()
                v.requestFocus()
                true
            } else {
                false
            }
        }
        binding.etContent.setOnClickListener {
            showDatePicker()
        }
    }

    /**
     * 显示日期选择
     */
    private fun showDatePicker() {
        val calendar: Calendar = Calendar.getInstance()
        // The dialog opens on the current day; Calendar.MONTH is zero-based, as DatePickerDialog
        // expects.
        val dialog = DatePickerDialog(context, R.style.VFXDateDialogTheme,
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    val m = monthOfYear + 1
                    // monthOfYear is zero-based, so it is shifted by one and zero-padded: 0 gives
                    // "01", 8 gives "09", 9 gives "10"; likewise dayOfMonth 5 gives "05".
                    val mmm = if (monthOfYear < 9) "0${monthOfYear + 1}" else "$m"
                    val ddd = if (dayOfMonth < 10) "0$dayOfMonth" else "$dayOfMonth"
                    //添加验证选择格式
                    if (datePattern.indexOf("yyyy") == -1 || datePattern.indexOf("MM") == -1 || datePattern.indexOf("dd") == -1) {
                        // A pattern missing any of the three tokens is replaced for good, so later
                        // picks use yyyy-MM-dd too.
                        datePattern = "yyyy-MM-dd"
                    }
                    // Tokens are replaced in turn, e.g. dd/MM/yyyy with monthOfYear 0 and
                    // dayOfMonth 5 becomes 05/01/ followed by the year.
                    setText(datePattern.replace("yyyy", year.toString()).replace("MM", mmm).replace("dd", ddd))
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE))
        // Each bound is applied only when set; a null limit leaves the picker's default on that
        // side.
        maxDate?.let {
            dialog.datePicker.maxDate = it.ifNull()
        }
        minDate?.let {
            dialog.datePicker.minDate = it.ifNull()
        }
        dialog.show()
    }

    open fun refreshViews() {
        // A required field gets an asterisk on the title only, e.g. hint Birthday becomes
        // Birthday*, while the edit hint stays plain.
        binding.tvTitle.text = hintText + if (mustFill) "*" else ""
        binding.ivArrow.visibility = if (showArrow) VISIBLE else GONE
        binding.etContent.hint = hintText
    }

    override val verify: Boolean
        get() = binding.etContent.text.toString().isNotEmpty()

    fun getText(): String = binding.etContent.text.toString()

    fun setClickListener(onCLickListener: (() -> Unit)?) {
        clickListener = onCLickListener
    }

    fun setContentHint(hint: String) {
        binding.etContent.hint = hint
    }

    fun setMinDate(minDate: Long) {
        this.minDate = minDate
    }

    fun setMaxDate(maxDate: Long) {
        this.maxDate = maxDate
    }

    fun setText(txt: String) {
        binding.etContent.setText(txt)

        // After each write, listeners learn whether the field is now non-empty.
        callback?.onCallback(txt.length > 0)
    }
}
