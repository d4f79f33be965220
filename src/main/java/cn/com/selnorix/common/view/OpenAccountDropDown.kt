/*
 * Read-only field that opens a list popup below itself and writes the chosen entry back as its
 * text. Attributes supply the title, hint and must_fill flag. The title falls back to the hint
 * when empty and gains a "*" when required. setItems fills the list the popup shows,
 * setItemSelectedListener receives the picked position, and setText updates the field and reports
 * non-emptiness to callback.
 */
package cn.com.selnorix.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.selnorix.R
import cn.com.selnorix.common.view.popup.AttchViewListPopup
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.OpenAccountLayoutBinding
import unnamed.PopupAnimation
import unnamed.PopupBuilder
import unnamed.PopupPosition
import unnamed.ScreenUtils
import unnamed.VerifyCallback

@SuppressLint("CustomViewStyleable")
class OpenAccountDropDown(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), VerifiableCallbackView {
    private val binding: OpenAccountLayoutBinding =
        OpenAccountLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    private var hint: String = ""
    private var title: String = ""

    /**
     * Entries are copied in by setItems, which replaces the contents here, so later changes to the
     * caller's list are not seen.
     */
    private var items: MutableList<String> = mutableListOf()

    private var mustFill: Boolean = false
    private var itemSelectedListener: ((Int) -> Unit)? = null
    override var callback: VerifyCallback? = null

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.OpenAccount_Option_Text)
        mustFill = ta.getBoolean(R.styleable.OpenAccount_Option_Text_must_fill, false)
        hint = ta.getString(R.styleable.OpenAccount_Option_Text_hint_text).orEmpty()
        title = ta.getString(R.styleable.OpenAccount_Option_Text_title_text).orEmpty()

        updateViews()
        setupClickListener()

        ta.recycle()
    }

    private fun setupClickListener() {
        binding.etContent.keyListener = null
        binding.etContent.setOnClickListener {
            // With no items, a tap does nothing except the analytics tracking below.
            if (items.isNotEmpty()) {
                val popup =
                    AttchViewListPopup(context, items, binding.etContent.text.toString()) { position ->
                        this@OpenAccountDropDown.itemSelectedListener?.invoke(position)
                        // An out-of-range position yields an empty string, which clears the field
                        // and reports false to callback.
                        val selectedItem = items.getOrNull(position).orEmpty()
                        setText(selectedItem)
                    }
                PopupBuilder.Builder(context)
                    .dismissOnTouchOutside(false)
                    .atView(it)
                    .hasShadowBg(false)
                    .position(PopupPosition.Bottom)
                    .animation(PopupAnimation.ScrollAlphaFromTop)
                    .popupWidth(binding.etContent.width)
                    .offsetX(ScreenUtils.dpToPx(10f))
                    .offsetY(ScreenUtils.dpToPx(8))
                    .asCustom(popup)
                    .show()
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    private fun updateViews() {
        binding.ivArrow.visibility = View.VISIBLE
        binding.etContent.isFocusable = false
        binding.etContent.setPadding(
            ScreenUtils.dpToPx(12).toInt(),
            ScreenUtils.dpToPx(16).toInt(),
            ScreenUtils.dpToPx(42).toInt(),
            ScreenUtils.dpToPx(16).toInt()
        )
        // With an empty title, hint "Bank" and must_fill true, the title reads "Bank*".
        binding.tvTitle.text =
            (title.ifEmpty { hint }) + if (mustFill) "*" else ""
        binding.etContent.hint = hint
    }

    fun setItemSelectedListener(listener: ((Int) -> Unit)?) {
        itemSelectedListener = listener
    }

    /**
     * Returns this so calls can be chained; passing an empty list leaves taps without a popup.
     */
    fun setItems(items: List<String>): OpenAccountDropDown {
        this.items.clear()
        this.items.addAll(items)
        return this
    }

    fun setText(str: String) {
        binding.etContent.setText(str)
        callback?.onVerify(str.isNotEmpty())
    }

    override val verify: Boolean
        get() = binding.etContent.text.toString().isNotEmpty()

    override fun setCallbacks(callback: VerifyCallback) {
        bindCallbacks(callback)
    }
}
