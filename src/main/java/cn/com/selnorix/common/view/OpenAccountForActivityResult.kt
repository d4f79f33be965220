/*
 * Read-only field that launches a configured Intent through an ActivityLauncher when tapped, and
 * shows text supplied through setText. setLauncher must be called before the first tap; without an
 * intent, the tap is tracked and then a RuntimeException is thrown. The title shows the value from
 * setTitle, or the hint when that is empty, plus a "*" when must_fill is set. show_arrow toggles
 * the arrow icon.
 */
package cn.com.selnorix.common.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.selnorix.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.ActivityLauncher
import unnamed.OpenAccountLayoutBinding
import unnamed.VerifyCallback

class OpenAccountForActivityResult(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), VerifiableCallbackView {
    private val binding: OpenAccountLayoutBinding =
        OpenAccountLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Starts empty and only setTitle changes it, so until then the title is built from the hint.
     */
    private var title: CharSequence = ""
    private var hint: CharSequence = ""
    private var mustFill: Boolean = false
    override var callback: VerifyCallback? = null
    private var showArrow: Boolean = false

    private var launcher: ActivityLauncher? = null
    private var intent: Intent? = null

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.OpenAccount_Option_Text)
        mustFill = ta.getBoolean(R.styleable.OpenAccount_Option_Text_must_fill, false)
        hint = ta.getString(R.styleable.OpenAccount_Option_Text_hint_text).orEmpty()
        showArrow = ta.getBoolean(R.styleable.OpenAccount_Option_Text_show_arrow, false)

        updateViews()
        setupClickListener()

        ta.recycle()
    }

    /**
     * Both arguments are non-null and are stored together, so once this has run the click handler
     * always has a launcher for its intent.
     */
    fun setLauncher(launcher: ActivityLauncher, intent: Intent) {
        this.launcher = launcher
        this.intent = intent
    }

    private fun setupClickListener() {
        binding.etContent.keyListener = null
        binding.etContent.setOnClickListener {
            val checkIntent = intent
            if (checkIntent != null) {
                launcher?.launch(checkIntent)
            } else {
                val e = RuntimeException("Please set Intent in this component first!")
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                throw e
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    private fun updateViews() {
        binding.tvTitle.text = title.ifEmpty { hint }.toString() + if (mustFill) "*" else ""
        binding.etContent.hint = hint
        binding.etContent.isFocusable = false
        // setOnClickListener, called after this in setupClickListener, makes the field clickable
        // again.
        binding.etContent.isClickable = false
        binding.etContent.isFocusableInTouchMode = false
        binding.ivArrow.visibility = if (showArrow) View.VISIBLE else View.GONE
    }

    fun setText(str: String) {
        binding.etContent.setText(str)
        // Callback hears only about setText calls, and verify turns true once any non-empty text
        // is set.
        callback?.onVerify(str.isNotEmpty())
    }

    override val verify: Boolean
        get() = binding.etContent.text.toString().isNotEmpty()

    override fun setCallbacks(callback: VerifyCallback) {
        bindCallbacks(callback)
    }

    fun setTitle(title: CharSequence?) {
        // A null title is stored as empty, so the title reverts to the hint.
        this.title = title ?: ""
        binding.tvTitle.text =
            (this.title.ifEmpty { hint }).toString() + if (mustFill) "*" else ""
    }
}
