/*
 * A form row that shows a title and an input field, where tapping the field either runs a
 * caller-supplied block or launches an Intent through a bound ActivityResultLauncher. XML
 * attributes read once in init set the hint, a required asterisk, arrow visibility and which tap
 * mode is used. For the launch mode, bindLauncher must be called before taps; for the custom mode,
 * setOnClickListener. setText reports a filled or empty flag to the callback, and verify tests the
 * same non-empty condition.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.InputCallback
import unnamed.OpenAccountOptionBinding
import androidx.activity.result.ActivityResultLauncher

class OpenAccountForActivityResult(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs),
    Verifiable {

    private val binding = OpenAccountOptionBinding.inflate(LayoutInflater.from(context), this, true)
    private var hintText: CharSequence = ""
    private var mustFill = false
    private var showArrow = false
    private var titleText: CharSequence = ""
    /**
     * When true, taps run clickListener; when false, they launch the Intent built by
     * intentFactory.
     */
    private var customClick = false
    private var clickListener: (() -> Unit)? = null
    private var intentFactory: (() -> Intent?)? = null
    private var launcher: ActivityResultLauncher<Intent>? = null
    override var callback: InputCallback? = null

    init {
        val ta = context.obtainStyledAttributes(
            attrs, R.styleable.OpenAccount_Option_Text
        )

        this.mustFill = ta.getBoolean(R.styleable.OpenAccount_Option_Text_must_fill, false)
        hintText = (ta.getString(R.styleable.OpenAccount_Option_Text_hint_text) ?: "")
        showArrow = ta.getBoolean(R.styleable.OpenAccount_Option_Text_show_arrow, false)
        customClick = ta.getBoolean(R.styleable.OpenAccount_Option_Text_custom_click, false)

        // No title has been set yet, so the title row shows the hint text plus any asterisk.
        refreshText()
        setupListeners()

        ta.recycle()
    }

    private var clickCallback: (() -> Unit)? = null


    private fun targetIntent(): Intent? = intentFactory?.invoke()
    private fun setupListeners() {
        binding.etContent.setOnTouchListener { v, event -> handleTouch(v, event) }
        binding.etContent.setOnClickListener { v -> handleClick(v) }
    }

    private fun handleTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {

            // Returning true consumes the release, so the field's own click detection never sees
            // this gesture and handleClick runs only when a click is performed some other way.
            performAction()
            v.requestFocus()
            return true
        }
        return false
    }

    private fun handleClick(v: View) {
        performAction()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun refreshText() {
        // Example: hint "Name", no title and mustFill true give "Name*"; after setTitle("Full
        // name") it reads "Full name*".
        binding.tvTitle.text = (titleText.ifEmpty { hintText }).toString() + ((if (mustFill) "*" else ""))
        binding.etContent.hint = hintText
        binding.ivArrow.visibility = if (showArrow) VISIBLE else GONE
    }

    override fun setCallbacks(callback: InputCallback?) {
        super.setCallbacks(callback)
    }

    override val verify: Boolean get() {
        val t = binding.etContent.text.toString()
        return t.length > 0
    }

    fun performAction() {


        // In launch mode nothing happens if the factory or the launcher is null, or if the factory
        // returns null.
        if (customClick) {
            clickListener?.invoke()
        } else targetIntent()?.let { launcher?.launch(it) }


    }

    fun bindLauncher(launcher: ActivityResultLauncher<Intent>?, createIntentFun: (() -> Intent?)?) {
        this.launcher = launcher
        this.intentFactory = createIntentFun
    }

    fun getInputText(): String {
        return binding.etContent.text.toString()
    }

    fun setClickCallback(callback: () -> Unit) {
        this.clickCallback = callback
    }

    fun setEditTextBg(@DrawableRes id: Int) {
        binding.etContent.setBackgroundResource(id)
    }

    fun setEditTextColor(@ColorRes id: Int) {
        binding.etContent.setTextColor(ContextCompat.getColor(context, id))
    }

    fun setEnableEdit(enable: Boolean) {
        // A disabled View does not pass touches to its touch listener, so disabling the field also
        // stops taps from reaching performAction.
        binding.etContent.isEnabled = enable
    }

    /**
     * An overload taking a Kotlin function, separate from View.setOnClickListener; the stored
     * block runs only when custom_click is true.
     */
    fun setOnClickListener(block: (() -> Unit)?) {
        clickListener = block
    }

    fun setText(text: String) {
        binding.etContent.setText(text)
        // Any non-empty text reports true, matching verify.
        callback?.onCallback(text.length>0)
    }

    fun setTitle(text: CharSequence?) {
        // Null or an empty string makes the title fall back to the hint.
        titleText = (text ?: "")
        binding.tvTitle.text =
            (titleText.ifEmpty { hintText }).toString() + ((if (mustFill) "*" else ""))
    }

}
