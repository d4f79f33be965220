/*
 * Shows a read-only field that opens a list of strings when tapped. The list appears either as a
 * popup anchored under the field (popMode 0) or as a bottom sheet (any other mode). A pick is
 * passed by index to onItemSelected, and its text is shown through setText, which also tells the
 * VerifyCallback whether the field is filled. If setItems gives a default before a listener
 * exists, the index waits in selectedIndex until setOnItemSelected replays it.
 */
package cn.com.selnorix.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.selnorix.R
import cn.com.selnorix.common.view.popup.AttchViewListPopup
import cn.com.selnorix.common.view.popup.BottomSelectPopup
import cn.com.selnorix.profile.adapter.SelectBean
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.AccountPopupAdapter
import unnamed.DropDownListViewBinding
import unnamed.PopupAnimation
import unnamed.PopupPosition
import unnamed.VerifyCallback
import unnamed.dp2px
import unnamed.z5b

@SuppressLint("CustomViewStyleable")
class DropDownListView : ConstraintLayout, VerifiableCallbackView {

    private val binding by lazy { inflateBinding() }
    private val items: MutableList<String> = ArrayList()
    private var hint: String? = ""
    private var popupTitle: String? = null

    /**
     *  0:组件自带Pop
     *  1:底部弹窗
     */
    private var popMode: Int = 0

    private var onItemSelected: ((Int) -> Unit)? = null

    /**
     * -1 means no default is waiting for a listener.
     */
    private var selectedIndex = -1
    /**
     * Overwritten in readAttributes, where the default is true.
     */
    private var showArrow: Boolean = false

    constructor(context: Context) : super(context) {
        readAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        readAttributes(attrs)
    }

    private var callback: VerifyCallback? = null

    fun getCallback(): VerifyCallback? = callback

    override fun getVerify(): Boolean {
        return binding.etSelect.text.toString().isNotEmpty()
    }

    /**
     * 获取xml属性参数
     */
    private fun readAttributes(attrs: AttributeSet?) {
        context.obtainStyledAttributes(
            attrs, R.styleable.OpenAccount_Option_Text
        ).apply {
            hint = getString(R.styleable.OpenAccount_Option_Text_hint_text) ?: ""
            popMode = getInt(R.styleable.OpenAccount_Option_Text_popMode, 0)
            showArrow = getBoolean(R.styleable.OpenAccount_Option_Text_show_arrow, true)
        }.also { it.recycle() }

        // Every constructor ends here, so view setup and the click listener also run for views
        // created in code.
        refreshViews()
        setupClickListener()
    }

    /**
     * 设置点击监听
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupClickListener() {
        // With no key listener, and with focus turned off in refreshViews, the field cannot be
        // typed into; it only reacts to clicks.
        binding.etSelect.keyListener = null
        binding.etSelect.setOnClickListener {
            // An empty list opens nothing, but the click is still tracked.
            if (items.isNotEmpty()) {
                if (popMode == 0) {
                    // The current text is passed in as the shown selection. An index outside items
                    // sets an empty text.
                    val popup = AttchViewListPopup(
                        context,
                        items,
                        binding.etSelect.text.toString()
                    ) { selectIndex ->
                        onItemSelected?.invoke(selectIndex)
                        setText(items.getOrNull(selectIndex) ?: "")
                    }
                    z5b.a(context)
                        .m(false)
                        .c(it)
                        .k(false)
                        .u(PopupPosition.Bottom)
                        .t(PopupAnimation.ScrollAlphaFromTop)
                        .v(binding.etSelect.width)
                        .f(10.0f.dp2px())
                        .s(8.dp2px())
                        .a(popup)
                        .G()
                } else {
                    // Items are wrapped in SelectBean in the same order, so the clicked position
                    // is also the index into items.
                    val adapter = AccountPopupAdapter(null, false, false)
                    val popup = BottomSelectPopup.create(context, popupTitle, adapter)
                    adapter.e0(items.map {
                        SelectBean(it)
                    })
                    adapter.currentSelectedItem = binding.etSelect.text.toString()
                    adapter.setOnItemClickListener { _, _, position ->
                        onItemSelected?.invoke(position)
                        setText(items.getOrNull(position) ?: "")
                        popup?.n()
                    }
                    popup?.G()
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    private fun inflateBinding() =
        DropDownListViewBinding.inflate(LayoutInflater.from(context), this, true)

    private fun refreshViews() {
        binding.etSelect.isFocusable = false
        binding.ivArrow.visibility = if (showArrow) VISIBLE else GONE
        binding.etSelect.hint = hint


    }

    /**
     * Replays a waiting default once and then clears it. Passing null while a default waits drops
     * that default.
     */
    fun setOnItemSelected(onItemSelected: ((Int) -> Unit)?) {
        this.onItemSelected = onItemSelected
        if (selectedIndex != -1) {
            onItemSelected?.invoke(selectedIndex)
            selectedIndex = -1
        }
    }
    override fun setCallback(callback: VerifyCallback?) {
        this.callback = callback
    }

    override fun setCallbacks(verifyCallback: VerifyCallback?) = super.setCallbacks(verifyCallback)

    /**
     * Picks and defaults both go through here, so the callback hears true for any non-empty text
     * and false for an empty one.
     */
    fun setText(text: String) {
        binding.etSelect.setText(text)
        callback?.onVerifyChanged(text.isNotEmpty())
    }

    /**
     * Replaces the list and the popup title, and returns this for chaining. A null default, or one
     * outside the indices, leaves the current text as it is. Otherwise the listener runs at once,
     * or the index is parked, before the text is set. Example: items [A, B], default 1, no
     * listener yet: the text becomes B, and a later setOnItemSelected(f) calls f(1).
     */
    fun setItems(items: List<String>, default: Int?, title: String?): DropDownListView {
        this.items.clear()
        popupTitle = title
        this.items.addAll(items)
        default?.let {
            if (it in this.items.indices) {
                if (onItemSelected != null) {
                    onItemSelected?.invoke(it)
                } else {
                    selectedIndex = it
                }
                setText(this.items.getOrNull(it) ?: "")
            }
        }
        return this
    }
}
