/*
 * A tap-to-choose field: tapping or focusing the input opens a list of the strings given to
 * setData, and choosing an entry writes it into the input and reports its index. popMode 0 shows a
 * popup attached below the input at the input's width; any other value shows a bottom list dialog
 * titled with the setData title. Every setText reports to the Verifiable callback whether the text
 * is non-empty, and verify applies the same rule. A default index passed to setData before a
 * listener exists is held in pendingIndex and delivered when setItemSelectedListener is called.
 */
package cn.com.torrovo.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import cn.com.torrovo.R
import cn.com.torrovo.profile.adapter.SelectBean
import cn.com.torrovo.widget.dialog.base.AttachListPopupWindow
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.BottomListAdapter
import unnamed.DensityUtil
import unnamed.DropDownListViewBinding
import unnamed.InputCallback
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.enums.PopupPosition
import unnamed.PopupListData
import unnamed.lazyUnsafe

@SuppressLint("CustomViewStyleable")
class DropDownListView : ConstraintLayout, Verifiable {

    private var hintText = ""
    private var popMode: Int = 0
    private var showArrow: Boolean = false
    private var selectedBorder: Boolean = false
    private var pupTitle: String? = null

    private var itemSelectedListener: ((index: Int) -> Unit)? = null

    // 如果用户在还没设置回调前调用了 setData 那么就把选中的索引缓存起来
    private var pendingIndex: Int = -1

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }

    /**
     * Property initializers, including the lazy binding and the item list, run before each
     * constructor body, so this method can already use them.
     */
    private fun init(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.OpenAccount_Option_Text
        )

        hintText = typedArray.getString(R.styleable.OpenAccount_Option_Text_hint_text) ?: ""
        popMode = typedArray.getInt(R.styleable.OpenAccount_Option_Text_popMode, 0)
        // When the attribute is missing the arrow is shown, unlike the field's initial false.
        showArrow = typedArray.getBoolean(R.styleable.OpenAccount_Option_Text_show_arrow, true)
        selectedBorder =
            typedArray.getBoolean(R.styleable.OpenAccount_Option_Text_selected_border, false)

        updateHint()
        bindListeners()

        typedArray.recycle()
    }

    private fun bindListeners() {
        // Gaining focus opens the list. With selected_border, the background switches between the
        // bordered and plain shapes as focus comes and goes.
        viewBinding.inputView.setOnFocusChangeListener { view, b ->
            if (b) {
                showPopup()

            }
            if (selectedBorder) {
                view.setBackgroundResource(if (b) R.drawable.draw_shape_stroke_c1e1e1e_cebffffff_solid_c0a1e1e1e_c262930_r10 else R.drawable.draw_shape_c0a1e1e1e_c262930_r10)
            }
        }
        viewBinding.inputView.setOnClickListener {
            showPopup()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    private fun updateHint() {
        viewBinding.ivArrow.isVisible = showArrow
        viewBinding.inputView.hint = hintText
    }

    private val viewBinding by lazyUnsafe {
        DropDownListViewBinding.inflate(
            LayoutInflater.from(context),
            this,
            true,
        )
    }

    override var callback: InputCallback? = null

    override val verify: Boolean get() {
        val content = viewBinding.inputView.text.toString()
        return content.length > 0
    }

    private val items = mutableListOf<String>()

    fun showPopup() {
        // Nothing opens before setData has supplied entries, nor when the context is not an
        // AppCompatActivity.
        if (items.isEmpty()) {
            return
        }
        if (popMode == 0) {
            (context as? AppCompatActivity)?.let { activity ->
                val popupAdapter = PopupListData()
                val popup =
                    AttachListPopupWindow.Builder(activity)
                        .hasShadowBg(false)
                        .hasBlurBg(false)
                        .popupPosition(PopupPosition.Bottom)
                        .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
                        .setCornerRadius(DensityUtil.dp2px(10f))
                        .setAdapter(popupAdapter)
                        .atView(viewBinding.inputView)
                        .setPopupWidth(viewBinding.inputView.width)
                        .offsetY(DensityUtil.dp2px(8))
                        .build()

                popupAdapter.setSelectedText(viewBinding.inputView.text.toString())
                popupAdapter.setData(items)
                // The listener gets the index before the text changes, so it still sees the
                // previous text in the input.
                popupAdapter.setOnItemClickListener { _, _, i ->
                    itemSelectedListener?.invoke(i)
                    // An index outside the list writes an empty string instead of throwing.
                    setText(items.getOrNull(i) ?: "")
                    popup.dismiss()
                }
                popup.show()
            }
        } else {
            // Entries are wrapped in SelectBean for this adapter. The dialog title is whatever
            // setData stored, or null before setData has run.
            val dialogAdapter = BottomListAdapter<SelectBean>()


            (context as? AppCompatActivity)?.let { activity ->
                val dialog =
                    BottomListDialog.Builder(activity).setTitle(pupTitle)
                        .setAdapter(dialogAdapter).create()

                dialogAdapter.setList(items.map { SelectBean(it) })
                dialogAdapter.selectedValue = viewBinding.inputView.text.toString()
                dialogAdapter.setOnItemClickListener { _, _, i ->
                    itemSelectedListener?.invoke(i)
                    setText(items.getOrNull(i) ?: "")
                    dialog.dismiss()
                }
                dialog.show()
            }
        }
    }

    fun setHintText(text: String) {
        hintText = text
        updateHint()
    }

    fun setText(text: String) {
        viewBinding.inputView.setText(text)
        // Runs for both selection paths and for setData's default, reporting true only for
        // non-empty text.
        callback?.onCallback(text.isNotEmpty())
    }

    fun setItemSelectedListener(listener: ((index: Int) -> Unit)?) {
        this.itemSelectedListener = listener
        // Delivers an index held back by setData. Passing null also drops that pending index.
        if (pendingIndex != -1) {
            listener?.invoke(pendingIndex)
            pendingIndex = -1
        }
    }

    /**
     * Replaces all entries and returns this so calls can be chained.
     */
    fun setData(data: List<String>, defaultSelectedIndex: Int?, pupTitle: String): DropDownListView {
        items.clear()
        this.pupTitle = pupTitle
        items.addAll(data)
        // A null or out-of-range index leaves the existing text as it is. Example: with three
        // items and index 1, the text becomes the second item, and with no listener yet, 1 is
        // stored in pendingIndex.
        if (defaultSelectedIndex != null) {
            // An index outside the list is ignored.
            if (defaultSelectedIndex in items.indices) {
                if (itemSelectedListener != null) {
                    itemSelectedListener?.invoke(defaultSelectedIndex)
                } else {
                    pendingIndex = defaultSelectedIndex
                }
                setText(items.getOrNull(defaultSelectedIndex) ?: "")
            }
        }

        return this
    }
}
