/*
 * Turns an OpenAccountOptionBinding into a drop-down: focusing or clicking etContent opens an
 * AttachListPopupWindow listing the strings supplied through setItems. Picking a row first passes
 * its index to onItemSelected, then writes the row's text with setText, which notifies the
 * Verifiable callback, and dismisses the popup. One PopupListData is created lazily and reused by
 * every popup. The title, hint, asterisk and optional focus border come from XML attributes read
 * once in the constructor.
 */
package cn.com.torrovo.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import cn.com.torrovo.widget.dialog.base.AttachListPopupWindow
import unnamed.InputCallback
import unnamed.LocaleManager
import unnamed.OpenAccountOptionBinding
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.enums.PopupPosition
import unnamed.PopupListData
import unnamed.dp2px

/**
 * 下拉选项
 */
@SuppressLint("CustomViewStyleable")
class OpenAccountDropDown(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), Verifiable {
    override var callback: InputCallback? = null
    private lateinit var binding: OpenAccountOptionBinding
    private var hintText: String = ""
    private var titleText: String = ""
    private var items: MutableList<String> = arrayListOf()
    private var mustFill: Boolean = false
    private var selectedBorder: Boolean = false

    private var onItemSelected: ((Int) -> Unit)? = null

    init {
        val mLayoutInflater = LayoutInflater.from(context)
        binding = OpenAccountOptionBinding.inflate(mLayoutInflater, this, true)

        val a = context.obtainStyledAttributes(attrs, R.styleable.OpenAccount_Option_Text)
        mustFill = a.getBoolean(R.styleable.OpenAccount_Option_Text_must_fill, false)
        hintText = a.getString(R.styleable.OpenAccount_Option_Text_hint_text) ?: ""
        titleText = a.getString(R.styleable.OpenAccount_Option_Text_title_text) ?: ""
        selectedBorder = a.getBoolean(R.styleable.OpenAccount_Option_Text_selected_border, false)


        initViews()
        bindFocusListeners()
        a.recycle()
    }

    private fun bindFocusListeners() {
        binding.etContent.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Gaining focus opens the list, so a programmatic requestFocus shows it as well as
                // a tap.
                showPopup()
            }
            // With selected_border set, the background switches to the stroked shape while focused
            // and back to the plain shape when focus leaves.
            if (selectedBorder) {
                v.setBackgroundResource(if (hasFocus) R.drawable.draw_shape_stroke_c1e1e1e_cebffffff_solid_c0a1e1e1e_c262930_r10 else R.drawable.draw_shape_c0a1e1e1e_c262930_r10)
            }
        }
        binding.etContent.setOnClickListener {
            showPopup()
        }
    }

    private fun initViews() {
        binding.ivArrow.visibility = VISIBLE
        // The wider 42dp inset goes on the left when LocaleManager.isArabic() and on the right
        // otherwise, with 12dp on the opposite side and 16dp above and below.
        if (LocaleManager.isArabic()) {
            binding.etContent.setPadding(42.dp2px(), 16.dp2px(), 12.dp2px(), 16.dp2px())
        } else {
            binding.etContent.setPadding(12.dp2px(), 16.dp2px(), 42.dp2px(), 16.dp2px())
        }
        // The title falls back to the hint when no title_text is given, e.g. hint Country with
        // must_fill becomes Country*.
        binding.tvTitle.text = (if (titleText.isEmpty()) hintText else titleText) + if (mustFill) "*" else ""
        binding.etContent.hint = hintText
    }

    override val verify: Boolean
        get() = binding.etContent.text.toString().isNotEmpty()

    /**
     * Created when the first popup is shown and then shared by every later popup.
     */
    private val adapter = lazy { PopupListData() }

    private val mAdapter: PopupListData get() = adapter.value

    fun setOnItemSelected(listener: ((Int) -> Unit)?) {
        onItemSelected = listener
    }

    /**
     * Copies the entries instead of keeping the caller's list, so later changes to data are not
     * seen; returns this for chaining.
     */
    fun setItems(data: MutableList<String>): OpenAccountDropDown {
        items.clear()
        items.addAll(data)
        return this
    }

    fun setText(txt: String) {
        binding.etContent.setText(txt)

        callback?.onCallback(txt.length > 0)
    }

    private fun showPopup() {
        // Nothing opens while items is empty or when the context is not an AppCompatActivity.
        if (items.isNotEmpty() && context is AppCompatActivity) {
            val builder = AttachListPopupWindow.Builder(context as AppCompatActivity)
            val attachListPopupView = builder
                    .hasShadowBg(false)
                    .setDestroyOnDismiss(false)
                    .popupPosition(PopupPosition.Bottom)
                    .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
                    .setCornerRadius(10.0f.dp2px())
                    .setAdapter(mAdapter)
                    .atView(binding.etContent)
                    .setPopupWidth(binding.etContent.width)
                    .offsetY(8.dp2px())
                    .build()

            // The adapter is refreshed on every show with the current text and items, so changes
            // from setItems or setText appear the next time it opens.
            mAdapter.setSelectedText(binding.etContent.text.toString())
            mAdapter.setData(items)

            // The listener is set again on each show so that it dismisses this popup instance
            // rather than an earlier one.
            mAdapter.setOnItemClickListener { adapter, view, position ->
                onItemSelected?.invoke(position)
                // An out-of-range position writes an empty string instead of throwing.
                val item = (items.getOrNull(position) ?: "")

                setText(item)
                attachListPopupView.dismiss()
            }

            attachListPopupView.show()
        }
    }
}
